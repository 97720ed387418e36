/*
 * Collects a person's payout account details and three photos (two ID photos and one bank photo),
 * then sends them to the server in one POST of text fields and files. Each photo slot opens a
 * camera-or-gallery chooser and stores its slot number in pickTarget before the choice. The
 * permission result, the camera, gallery and crop results all branch on that field to find which
 * File, Uri and ImageView to update. After a crop, the slot's File field points at the crop
 * output, and that file is what the save handler checks, shrinks in place and attaches. The save
 * button stays disabled from the start of an upload until the upload fails. On success the
 * activity finishes, and when entryFlag is 1 and the member is paid it opens the withdraw screen
 * first.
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

public class V9SgWalletAddPersonCardActivity extends Activity
{

    public final int requestCode = 1007;
    /**
     * Source uri of the bank photo, which is the one passed to the cropper. A camera shot sets it
     * to the FileProvider uri of the temp file, and a gallery pick sets it to the uri the picker
     * returned.
     */
    public Uri bankPhotoUri;
    /**
     * The bank photo on disk. A camera launch sets it to an empty temp file, a successful crop
     * replaces it with the crop output, and the save handler checks, rewrites and uploads whatever
     * it points at.
     */
    public File bankPhotoFile;
    /**
     * Source uri of the first ID photo, with the same camera-or-gallery origin as bankPhotoUri.
     */
    public Uri idCardPhotoUri;
    /**
     * The first ID photo on disk, with the same life cycle as bankPhotoFile: camera temp file
     * first, crop output after a successful crop.
     */
    public File idCardFile;
    public Uri tempUri;
    public File tempFile;
    public EditText nameEdit, idCardNumberEdit, cardNumberEdit, bankInfoEdit, bankInfo2Edit, phoneNumberEdit;
    public Button saveButton;
    public ImageButton backButton;
    public String idCardPattern;
    public LinearLayout linearLayout;
    public int entryFlag;//来源标记，为1时保存成功后按会员状态处理
    public UserConsume consume;
    /**
     * Read once in onCreate and sent as the userId parameter of the save request.
     */
    public int memberId;
    /**
     * Created lazily by showDialg and reused on later saves. The request callbacks reach it
     * through getProgressDialog to dismiss it.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the activity itself, not the application context, so dialogs built with it belong to
     * this window.
     */
    public Context appContext;
    public Uri imageUri;
    public ImageView idCardPhotoView;
    public ImageView bankPhotoView;
    public Uri outputUri;
    public String idCardPath;
    public String bankPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_addcard_person);
        StatusBarHelper.setStatusBar(this, true);
        // Taken from the application singleton at creation, so a later change of member in this
        // session is not seen by this screen.
        memberId = CrashApplication.getInstance().getMemberId();
        appContext = V9SgWalletAddPersonCardActivity.this;
        // Defaults to 0 when the caller put no "flag" extra, which selects the plain
        // refresh-and-finish path after a successful save.
        entryFlag = getIntent().getIntExtra("flag", 0);
        if (entryFlag == 1)
        {
            // consume is only read back on the paid-member path, where it is forwarded unchanged
            // to the withdraw screen.
            consume = (UserConsume) getIntent().getSerializableExtra("consume");
        }
        // initView must run before bindEvents, because every listener is attached to a view that
        // initView looks up.
        initView();
        bindEvents();
        idCardPattern = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$"; // 匹配身份证格式

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A save may still have its progress dialog showing when the activity goes away, and
        // dismissing it here keeps the dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }


    public void initView()
    {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        nameEdit = (EditText) findViewById(R.id.name_et);
        idCardNumberEdit = (EditText) findViewById(R.id.info_card_et);
        cardNumberEdit = (EditText) findViewById(R.id.card_number_et);
        // The phone input class brings up a dial keypad. It does not by itself stop characters
        // such as + or # from being entered.
        cardNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        bankInfoEdit = (EditText) findViewById(R.id.bank_info_et);
        bankInfo2Edit = (EditText) findViewById(R.id.bank_info2_et);

        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_et);
        phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE); //键盘只弹出数字键盘
        saveButton = (Button) findViewById(R.id.save_btn);
        idCardPhotoView = (ImageView) findViewById(R.id.idcard_photo);
        // idCardPhoto2View is declared further down the class, and its position among the fields
        // has no effect on this lookup.
        idCardPhoto2View = (ImageView) findViewById(R.id.idcard_photo2);
        bankPhotoView = (ImageView) findViewById(R.id.bank_photo);
    }

    public String idCardPhoto2Path;

    public void bindEvents()
    {
        // Tapping the root layout outside the inputs hides the soft keyboard.
        linearLayout.setOnClickListener(new View.OnClickListener()
        { // 当点击除输入框之外的区域，隐藏软键盘
            @Override
            public void onClick(View v)
            {
                hideKeyboardFrom(V9SgWalletAddPersonCardActivity.this);
            }
        });

        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        saveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cardNumbre holds the ID number field, not the bank card field. The checks below
                // stop at the first empty field and show that field's toast.
                String cardNumbre = idCardNumberEdit.getText().toString();
                if ("".equals(nameEdit.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_person_wranning));
                } else if ("".equals(cardNumbre.trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_idcard_wranning));
                } else if ("".equals(cardNumberEdit.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_card_wranning));
                } else if ("".equals(bankInfoEdit.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_bank_wranning));
                } else if ("".equals(bankInfo2Edit.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_bank_wranning2));
                }else if ("".equals(phoneNumberEdit.getText().toString().trim()))
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.address_book_wish__no_null_phone));
                } else if (phoneNumberEdit.getText().toString().trim().length() == 11)
                {
                    if (validatePhoneNumber())
                    {

                        // Network availability is checked before any photo work, so no file is
                        // rewritten while offline.
                        if (NetworkUtils.isNetworkAvailable(appContext))
                        {
                            Log.i("wallet.addBank,photoUri", (idCardPhotoUri == null) + "");
                            if (idCardPhotoUri != null)
                            {
                                Log.i("wallet.addBank,photoUri", idCardPhotoUri.getPath() + "");
                                Log.i("wallet.addBank,photoUri", new File(idCardPhotoUri.getPath()).length() + "");
                            }

                            Log.i("wallet.addBank,photoUri", "outputImageFile.getPath()).length():" + (idCardFile == null ? 0L : new File(idCardFile.getPath()).length()) + "");
                            Log.i("wallet.addBank,photoUri", "outputImageFile==null:" + (idCardFile == null) + "");
                            // The field is null until a camera launch or crop sets it. A camera
                            // launch creates an empty temp file, so a cancelled shot leaves a file
                            // of length 0, which is rejected here; a missing file also reports
                            // length 0.
                            if (idCardFile == null || new File(idCardFile.getPath()).length() == 0)
                            {
                                ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_idphoto));
                                return;
                            }
                            // Both ID photo slots use the same warning text, so the toast does not
                            // say which of the two is missing.
                            if (idCardFile2 == null || idCardFile2.length() == 0)
                            {
                                ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_idphoto));
                                return;
                            }
                            if (bankPhotoFile == null || bankPhotoFile.length() == 0)
                            {
                                ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_bankphoto));
                                return;
                            }
                            Log.i("wallet.save.strImgPath", idCardPath + "====" + bankPhotoPath);
                            // Each photo is downsampled and recompressed, then written back over
                            // its own file, so the files that addBank attaches are the shrunk
                            // versions. A second save after a failure shrinks the already shrunk
                            // files again.
                            saveBitmapFile(getimage(idCardFile.getPath()));
                            saveBitmapFile3(getimage(idCardFile2.getPath()));
                            saveBitmapFile1(getimage(bankPhotoFile.getPath()));

                            // Disabled before the request goes out so that a second tap cannot
                            // send a duplicate. addBank's early return and every failure callback
                            // turn it back on.
                            saveButton.setEnabled(false);
                            addBank();
                        } else
                        {
                            ToastUtil.showCenterToast(appContext, getString(R.string.no_network));
                        }
                    } else
                    {
                        ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_phone_wranning));
                    }
                } else
                {
                    if (NetworkUtils.isNetworkAvailable(appContext))
                    {

                        Log.i("wallet.addBank,photoUr2", "outputImageFile.getPath()).length():" + (idCardFile == null ? 0L : new File(idCardFile.getPath()).length()) + "");
                        Log.i("wallet.addBank,photoUr2", "outputImageFile==null:" + (idCardFile == null) + "");
                        // Same three photo checks as in the 11-character branch, in the same order
                        // and with the same toasts.
                        if (idCardFile == null || new File(idCardFile.getPath()).length() == 0)
                        {
                            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_idphoto));
                            return;
                        }
                        if (idCardFile2 == null || idCardFile2.length() == 0)
                        {
                            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_idphoto));
                            return;
                        }
                        if (bankPhotoFile == null || bankPhotoFile.length() == 0)
                        {
                            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_select_bankphoto));
                            return;
                        }
                        Log.i("wallet.save.strImgPath", idCardPath + "====" + bankPhotoPath);
                        // Same shrink-and-overwrite step as above, run for every phone number
                        // length other than 11.
                        saveBitmapFile(getimage(idCardFile.getPath()));
                        saveBitmapFile3(getimage(idCardFile2.getPath()));
                        saveBitmapFile1(getimage(bankPhotoFile.getPath()));

                        saveButton.setEnabled(false);
                        addBank();
                    } else
                    {
                        ToastUtil.showCenterToast(appContext, getString(R.string.no_network));
                    }
                }
            }
        });

        idCardPhotoView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                //判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                // The chooser is offered only when external storage reports mounted; otherwise
                // only a warning toast is shown.
                if (storageState.equals(Environment.MEDIA_MOUNTED))
                {

                    // Item 0 leads to the camera and item 1 to the gallery, as the item index
                    // check in the click handler below shows.
                    final CharSequence[] items = new CharSequence[]{getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext(V9SgWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // The slot is recorded before either branch because the permission
                            // callback and onActivityResult use pickTarget alone to decide which
                            // photo they are handling.
                            pickTarget = getIdCardMode();
                            if (item == 1)
                            {
                                invokePickImageFrom(V9SgWalletAddPersonCardActivity.this);
                            } else
                            {
                                // When the camera permission is not yet granted, a request is
                                // issued and the click ends here. On grant,
                                // onRequestPermissionsResult launches the camera for the slot in
                                // pickTarget.
                                if (!invokeIdCardPermissionCheck(V9SgWalletAddPersonCardActivity.this))
                                {
                                    return;
                                }
                                launchCameraForIdCard();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                } else
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_sd_warning));
                }

            }
        });
        idCardPhoto2View.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                //判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED))
                {

                    final CharSequence[] items = new CharSequence[]{getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext(V9SgWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_id_photo2));
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // Records the second ID slot, so later results update idCardFile2,
                            // idCardPhoto2Uri and idCardPhoto2View.
                            pickTarget = getIdCard2Mode();
                            if (item == 1)
                            {
                                invokePickImageFrom(V9SgWalletAddPersonCardActivity.this);
                            } else
                            {
                                if (!invokeIdCard2PermissionCheck(V9SgWalletAddPersonCardActivity.this))
                                {
                                    return;
                                }
                                launchCameraForIdCard2();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                } else
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_sd_warning));
                }

            }
        });


        bankPhotoView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                if (storageState.equals(Environment.MEDIA_MOUNTED))
                {

                    final CharSequence[] items = new CharSequence[]{getString(R.string.fm_photo), getString(R.string.fm_phone)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext(V9SgWalletAddPersonCardActivity.this));
                    builder.setTitle(getString(R.string.teacher_withdraw_bank_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // Records the bank slot, so later results update bankPhotoFile,
                            // bankPhotoUri and bankPhotoView.
                            pickTarget = getBankMode();
                            if (item == 1)
                            {
                                invokePickImageFrom(V9SgWalletAddPersonCardActivity.this);
                            } else
                            {
                                if (!invokeBankPermissionCheck(V9SgWalletAddPersonCardActivity.this))
                                {
                                    return;
                                }
                                launchCameraForBank();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                } else
                {
                    ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_sd_warning));
                }

            }
        });
    }

    /**
     * Request code for both the camera intent and the camera permission request. Its value 0 is
     * the same as REQUEST_CAPTURE and the literal 0 that the result handlers test.
     */
    public static final int SELECT_CAMER = 0;
    public static final int SELECT_PICTURE = 1;

    /**
     * First decodes bounds only, to read the size without allocating pixels, then decodes again
     * with an integer sample size scaled from the longer side. For example, a 1000x800 image gives
     * (int)(1000/480) = 2, while a 480x300 image is not scaled because its width is not above 480.
     */
    public static Bitmap getimage(String srcPath)
    {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 720f;//这里设置高度为720f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // The factor comes from the longer side only. A 4000x3000 landscape gives (int)(4000/480)
        // = 8. A 3000x4000 portrait gives (int)(4000/720) = 5. A square image is scaled by its
        // width.
        if (w >= h && w > ww)
        {//如果宽度大的话根据宽度固定大小缩放
            // The float division is truncated toward zero, so a width between 481 and 959 still
            // gives a factor of 1.
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh)
        {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        return compressImage(BitmapFactory.decodeFile(srcPath, newOpts));//压缩好比例大小后再进行质量压缩
    }

    /**
     * Encodes at quality 100 first, then re-encodes at 90, 80 and so on down to 0 while the result
     * is over 100 KB, and returns the last encoding decoded back into a bitmap.
     */
    public static Bitmap compressImage(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        // Integer division means the loop stops once the data is at most 101*1024-1 = 103423
        // bytes. After the pass at quality 0, options becomes -10 and the loop ends whatever the
        // size, so there are at most 11 encodings.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0)
        {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap carries the JPEG quality loss but not the size limit. Its later save
        // at quality 100 can give a larger file than this in-memory encoding.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    /**
     * Sends the form fields and the three photo files as one POST and handles the reply. The
     * caller has already disabled the save button and rewritten the photo files.
     */
    public void addBank()
    {
        // The progress dialog is shown before the request is built, so every exit below has to
        // dismiss it, the early return included.
        showDialg();
        String url = "https://api.wallet-service.example/apiv3/sg/app/fc/user/bank/save";
        url = UrlBuilder.appendAppParams(url);

        RequestParams params = new RequestParams();
        params.put("id", "0");
        params.put("userId", String.valueOf(memberId));
        params.put("mobilephone", phoneNumberEdit.getText().toString().trim());
        params.put("accountType", "BANK");
        params.put("account", cardNumberEdit.getText().toString().trim());
        // The parameter names do not follow the field names: bankOpen takes bankInfoEdit, bankName
        // takes the person's name field and bankBranch takes bankInfo2Edit.
        params.put("bankOpen", bankInfoEdit.getText().toString().trim());
        params.put("bankName", nameEdit.getText().toString().trim());
        params.put("idcard", idCardNumberEdit.getText().toString().trim());
        params.put("bankBranch", bankInfo2Edit.getText().toString().trim());
        params.put("signType", "1");
        // Checked again after the rewrite because saveBitmapFile, saveBitmapFile1 and
        // saveBitmapFile3 delete their file on an IOException, and a deleted file reports length
        // 0. The files are known to be non-null, since the save handler returns earlier when any
        // is null.
        if (idCardFile.length() == 0 || idCardFile2.length() == 0 || bankPhotoFile.length() == 0)
        {
            saveButton.setEnabled(true);
            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_photo_warning));
            getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();
            return;
        }
        params.putFile("idcardFile", idCardFile);
        params.putFile("idcardFile2", idCardFile2);
        params.putFile("accountFile", bankPhotoFile);
        params.putFile("businessFile", new File(""));
        // Volley delivers both listeners on the main thread, so they can touch the views and
        // dialog directly.
        Request<String> request = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (response != null)
                {
                    try
                    {
                        Log.i("code=", response);
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        // Only a code of 0 counts as success. Any other code shows the server's
                        // message and re-enables saving.
                        if (code == 0)
                        {
                            Toast.makeText(getAppContext(V9SgWalletAddPersonCardActivity.this), getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();
                            getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();

                            // A flag of 1 sends a paid member on to the withdraw screen with the
                            // original consume. Anyone else gets the refresh broadcast, a
                            // not-member toast and a finished screen.
                            if (entryFlag == 1)
                            {
                                if (CrashApplication.isPaidMember())
                                {
                                    Intent intent = new Intent(getAppContext(V9SgWalletAddPersonCardActivity.this),
                                            V9SgWalletWithdrawPersonActivity.class);
                                    intent.putExtra("consume", consume);
                                    startActivity(intent);
                                    finish();
                                } else
                                {
                                    Intent intent = new Intent();
                                    // Any receiver registered for this action is told to refresh;
                                    // the broadcast carries no extras.
                                    intent.setAction("refresh_wallet_index_sg");
                                    sendBroadcast(intent);

                                    finish();
                                    Toast.makeText(getAppContext(V9SgWalletAddPersonCardActivity.this), getString(R.string.wallet_withdraw_notvip),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else
                            {
                                Intent intent = new Intent();
                                intent.setAction("refresh_wallet_index_sg");
                                sendBroadcast(intent);
                                finish();
                            }

                        } else
                        {
                            // If the reply has no message field, getString throws and the catch
                            // below takes over with the generic failure toast.
                            Toast.makeText(getAppContext(V9SgWalletAddPersonCardActivity.this), json.getString("message"), Toast.LENGTH_SHORT).show();
                            getSaveButton(V9SgWalletAddPersonCardActivity.this).setEnabled(true);
                            getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();
                        }
                    } catch (Exception e)
                    {
                        ToastUtil.showCenterToast(getAppContext(V9SgWalletAddPersonCardActivity.this),
                                getString(R.string.input_submit_failed));
                        getSaveButton(V9SgWalletAddPersonCardActivity.this).setEnabled(true);
                        getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();
                        e.printStackTrace();
                    }
                } else
                {
                    getSaveButton(V9SgWalletAddPersonCardActivity.this).setEnabled(true);
                    getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();
                    Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                getSaveButton(V9SgWalletAddPersonCardActivity.this).setEnabled(true);
                getProgressDialog(V9SgWalletAddPersonCardActivity.this).dismiss();
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        // With a 60000 ms initial timeout, 1 retry and a multiplier of 1.0, Volley makes at most
        // two attempts: the first waits 60 s and the retry 60000 + 60000 × 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(request);
    }


    /**
     * Accepts the trimmed text when it matches any of three patterns. On failure it clears the
     * field, puts the reason in the hint and shows it as a toast.
     */
    public final boolean validatePhoneNumber()
    {
        Pattern patternMobile = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号
        // Requires a leading 0, two or three digits from 1 to 9, a hyphen, then 5 to 10 digits. An
        // 11-character input such as 4 digits, a hyphen and 6 digits can match.
        Pattern patternPhone = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$"); // 验证带区号的
        // This pattern only allows 6 to 9 characters, so it never matches the 11-character numbers
        // that the save handler passes in.
        Pattern patternPhone1 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$"); // 只验证本地号码
        Matcher matcherMobile = patternMobile.matcher(phoneNumberEdit.getText().toString().trim());
        Matcher matcherPhone = patternPhone.matcher(phoneNumberEdit.getText().toString().trim());
        Matcher matcherPhone1 = patternPhone1.matcher(phoneNumberEdit.getText().toString().trim());
        if ("".equals(phoneNumberEdit.getText().toString().trim()))
        {
            phoneNumberEdit.setText("");
            phoneNumberEdit.setHint(getString(R.string.teacher_details_writer_phone));
            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_details_writer_phone));
        } else if (!matcherMobile.matches() && !matcherPhone.matches() && !matcherPhone1.matches())
        {
            phoneNumberEdit.setText("");
            phoneNumberEdit.setHint(getString(R.string.teacher_details_writer_phone_error));
            ToastUtil.showCenterToast(appContext, getString(R.string.teacher_details_writer_phone_error));
        } else
        {
            return true;
        }
        return false;
    }


    /**
     * Reuses one dialog across saves and resets its message before each show.
     */
    public void showDialg()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    /**
     * These static getters and invokers only read a field or forward to an instance method. The
     * anonymous listeners call them with the outer activity.
     */
    public static EditText getNameEdit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.nameEdit;
    }

    public static EditText getIdCardNumberEdit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.idCardNumberEdit;
    }

    public static EditText getCardNumberEdit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.cardNumberEdit;
    }

    public static EditText getBankInfoEdit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.bankInfoEdit;
    }

    public static EditText getBankInfo2Edit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.bankInfo2Edit;
    }

    public static EditText getPhoneNumberEdit(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.phoneNumberEdit;
    }

    public static ProgressDialog getProgressDialog(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.progressDialog;
    }

    public static Context getAppContext(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.appContext;
    }

    public static File getBankPhotoFile(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.bankPhotoFile;
    }

    public static File getIdCardFile(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.idCardFile;
    }
    public static File getIdCardFile2(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.idCardFile2;
    }

    public static void hideKeyboardFrom(V9SgWalletAddPersonCardActivity activity)
    {
        activity.hideKeyboard();
    }

    public static boolean invokeIdCardPermissionCheck(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.checkIdCardCameraPermission();
    }

    public static void invokePickImageFrom(V9SgWalletAddPersonCardActivity activity)
    {
        activity.pickImageFromGallery();
    }

    public static boolean invokeBankPermissionCheck(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.checkBankCameraPermission();
    }

    public static boolean invokeIdCard2PermissionCheck(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.checkIdCard2CameraPermission();
    }

    public static boolean invokeValidatePhone(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.validatePhoneNumber();
    }

    public final void hideKeyboard()
    {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, which is why it is checked before
        // its window token is read.
        if (manager.isActive() && getCurrentFocus() != null)
        { //如果输入法处于打开状态，则关闭
            if (getCurrentFocus().getWindowToken() != null)
            {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    public static Button getSaveButton(V9SgWalletAddPersonCardActivity activity)
    {
        return activity.saveButton;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Starts the analytics session for this screen; onStop ends it, so the two calls stay
        // paired with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Overwrites the ID card file with the shrunk bitmap as JPEG at quality 100. On an IOException
     * the file is deleted. saveBitmapFile1 does the same for the
     * bank photo and saveBitmapFile3 for the second ID card photo.
     */
    public void saveBitmapFile(Bitmap bitmap)
    {
        // After a crop this path is the crop output, which has a .png name, yet it is overwritten
        // here with JPEG bytes.
        File file = new File(idCardFile.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            // Deleting the file makes its length 0, which is what addBank's re-check detects
            // before anything is sent.
            file.delete();
        }
    }

    public void saveBitmapFile1(Bitmap bitmap)
    {
        File file = new File(bankPhotoFile.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            file.delete();
        }
    }
    public void saveBitmapFile3(Bitmap bitmap)
    {
        File file = new File(idCardFile2.getPath());//将要保存图片的路径
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e)
        {
            e.printStackTrace();
            file.delete();
        }
    }

    public static final int REQUEST_PERMISSION = 111;

    /**
     * The second ID photo on disk, with the same life cycle as idCardFile: camera temp file first,
     * crop output after a successful crop.
     */
    public File idCardFile2;
    public Uri idCardPhoto2Uri;
    public ImageView idCardPhoto2View;
    public String pendingPath;
    public String pendingText;
    public String pendingMessage;
    public Uri pendingUri;

    /**
     * The slot numbers stored in pickTarget. Each branch of onRequestPermissionsResult and
     * onActivityResult compares pickTarget against one of them.
     */
    public static int ID_CARD_MODE = 1;
    public static int BANK_MODE = 2;
    public static int ID_CARD2_MODE = 3;
    public static int DEFAULT_MODE = 5;
    // 当前选择图片对应的证件类型，0表示尚未选择
    public int pickTarget = 0;

    public static int getIdCard2Mode()
    {
        return ID_CARD2_MODE;
    }

    public String pendingLabel;
    public String cachedTitle;
    public String cachedSubtitle;
    public static int getIdCardMode()
    {
        return ID_CARD_MODE;
    }

    public static int getBankMode()
    {
        return BANK_MODE;
    }

    /**
     * Creates an empty temp file for the shot and passes its FileProvider uri as the camera
     * output. The result returns under request code 0.
     */
    public void launchCameraForIdCard()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, nothing happens and the user gets no message.
        if (cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            try
            {
                // A failure to create the file is rethrown unchecked, so the camera is not
                // started.
                idCardFile = createImageFile();
                idCardPath = idCardFile.getPath();
                Log.i("wallet", "outputImageFile:" + idCardFile.getPath());
            } catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
            // The authority is the package name plus ".fileprovider"; getUriForFile throws unless
            // a FileProvider with that authority covers this directory.
            idCardPhotoUri =
                    FileProvider.getUriForFile(V9SgWalletAddPersonCardActivity.this, appContext.getPackageName() + ".fileprovider", idCardFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, idCardPhotoUri);//为拍摄的图片指定一个存储的路径
            startActivityForResult(cameraIntent, SELECT_CAMER);
        }
    }


    /**
     * Same as launchCameraForIdCard, but for the second ID photo, filling idCardFile2,
     * idCardPhoto2Path and idCardPhoto2Uri.
     */
    public void launchCameraForIdCard2()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            try
            {
                idCardFile2 = createImageFile();
                idCardPhoto2Path =  idCardFile2.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" + idCardFile2.getPath());
            } catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
            idCardPhoto2Uri =
                    FileProvider.getUriForFile(V9SgWalletAddPersonCardActivity.this, appContext.getPackageName() + ".fileprovider", idCardFile2);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, idCardPhoto2Uri);//为拍摄的图片指定一个存储的路径
            startActivityForResult(cameraIntent, SELECT_CAMER);
        }
    }

    /**
     * Same as launchCameraForIdCard, but for the bank photo, filling bankPhotoFile, bankPhotoPath
     * and bankPhotoUri.
     */
    public void launchCameraForBank()
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null)
        {
            try
            {
                bankPhotoFile = createImageFile();
                bankPhotoPath = bankPhotoFile.getPath();
                Log.i("wallet.letCamera", "outputImageFile:" + bankPhotoFile.getPath());
            } catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
            bankPhotoUri =
                    FileProvider.getUriForFile(V9SgWalletAddPersonCardActivity.this, appContext.getPackageName() + ".fileprovider", bankPhotoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, bankPhotoUri);//为拍摄的图片指定一个存储的路径
            startActivityForResult(cameraIntent, SELECT_CAMER);
        }
    }

    /**
     * Returns true only when the camera permission is already held, or on SDK levels below 23.
     * Otherwise it requests the permission and returns false, and the caller stops there.
     */
    public final boolean checkIdCardCameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                return true;

            } else
            {
                // Both branches make the same request, so no rationale is shown even when the
                // system suggests one.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                } else
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                }

                return false;
            }
        } else
        { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Same body as checkIdCardCameraPermission. Which slot the later grant applies to comes from
     * pickTarget, not from which of these methods was called.
     */
    public final boolean checkBankCameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                return true;

            } else
            {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                } else
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                }

                return false;
            }
        } else
        { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Same body as the other two checks; the slot again comes from pickTarget.
     */
    public final boolean checkIdCard2CameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                return true;

            } else
            {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                } else
                {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            SELECT_CAMER);
                }

                return false;
            }
        } else
        { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Opens any app that can return an image. The chosen content uri arrives in onActivityResult
     * under REQUEST_PICK_IMAGE and is cropped from there.
     */
    public final void pickImageFromGallery()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    public static final int REQUEST_PICK_IMAGE = 101;
    public static final int REQUEST_PICK_IMAGE_ALT = 102;
    /**
     * Same value as SELECT_CAMER, so the permission requests made with SELECT_CAMER are matched by
     * the REQUEST_CAPTURE tests below.
     */
    public static final int REQUEST_CAPTURE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Nothing is launched while pickTarget is still 0, since no branch matches; only the
        // superclass is called.
        if (pickTarget == ID_CARD_MODE)
        {
            // The length check matters because an interrupted permission request delivers empty
            // arrays; a grant then launches the camera for this slot.
            if (requestCode == REQUEST_CAPTURE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                launchCameraForIdCard();
            }
            if (requestCode == REQUEST_PERMISSION)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickImageFromGallery();
                else
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if (pickTarget == ID_CARD2_MODE)
        {
            if (requestCode == REQUEST_CAPTURE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                launchCameraForIdCard2();
            }
            if (requestCode == REQUEST_PERMISSION)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickImageFromGallery();
                else
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (pickTarget == BANK_MODE)
        {
            if (requestCode == REQUEST_CAPTURE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                launchCameraForBank();
            }
            if (requestCode == REQUEST_PERMISSION)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickImageFromGallery();
                else
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a prefix of "JPEG_" plus a timestamp to the second. createTempFile then adds random
     * characters and creates the empty file, so two calls in the same second still get distinct
     * files.
     */
    public final File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures directory, so no storage permission is needed to write here.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }

    /**
     * The crop output is a .png in the root of the app's external files directory, named by the
     * time to the second. onActivityResult reads it back through UCrop.getOutput under
     * UCrop.REQUEST_CROP.
     */
    public final void startCrop(Uri uri)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String imageName = simpleDateFormat.format(new Date());
        ImageCropper.startCrop(this, uri, Uri.fromFile(new File(getExternalFilesDir(null), imageName + ".png")));
    }

    /**
     * Decodes the image at full size, unlike getimage. The result is null when the stream fails to
     * open or cannot be decoded.
     */
    public final Bitmap decodeUriBitmap(Uri uri)
    {
        Bitmap bitmap = null;
        try (InputStream in = getApplicationContext().getContentResolver().openInputStream(uri))
        {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Branches first on pickTarget, then on the request code. Code 0 means a camera shot, which is
     * cropped from the uri set at launch. REQUEST_PICK_IMAGE means a gallery pick, which is
     * cropped from the returned uri. UCrop.REQUEST_CROP means a finished crop, which becomes the
     * slot's file and preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (pickTarget == ID_CARD_MODE)
        {
            if (requestCode == 0)
            { //拍摄
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardPhotoUri.getPath());
                // The shot was written through EXTRA_OUTPUT, so the crop starts from the
                // FileProvider uri saved at launch rather than from data.
                if (resultCode == RESULT_OK)
                {
                    startCrop(idCardPhotoUri);
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1)
            {
            } else if (requestCode == REQUEST_PICK_IMAGE)
            {
                if (resultCode == RESULT_OK)
                {
                    // The picked uri is stored in the slot's uri field and passed to the crop in
                    // the same expression.
                    startCrop(idCardPhotoUri = data.getData());
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP)
            {  //图片裁剪的返回值
                if (resultCode == RESULT_OK)
                {
                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    // From here the slot refers to the crop output, not the camera temp file. The
                    // temp file stays on disk but nothing references it any more.
                    idCardFile = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFile.getPath());
                    Bitmap bitmap = decodeUriBitmap(resultUri);
                    // A null bitmap from decodeUriBitmap clears the preview instead of showing an
                    // image.
                    idCardPhotoView.setImageBitmap(bitmap);
                }
            }
        } else if (pickTarget == ID_CARD2_MODE)
        {
            if (requestCode == 0)
            { //拍摄
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardPhoto2Uri.getPath());
                if (resultCode == RESULT_OK)
                {
                    // Crops the second ID shot from the uri saved when its camera was launched.
                    startCrop(idCardPhoto2Uri);
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1)
            {
            } else if (requestCode == REQUEST_PICK_IMAGE)
            {
                if (resultCode == RESULT_OK)
                {
                    startCrop(idCardPhoto2Uri = data.getData());
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP)
            {  //图片裁剪的返回值
                if (resultCode == RESULT_OK)
                {
                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    // The second ID slot now refers to the crop output, which is the file the save
                    // handler checks and uploads.
                    idCardFile2 = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFile2.getPath());
                    Bitmap bitmap = decodeUriBitmap(resultUri);
                    idCardPhoto2View.setImageBitmap(bitmap);
                }
            }
        } else if (pickTarget == BANK_MODE)
        {
            if (requestCode == 0)
            { //拍摄
                Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
                Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
                Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
                Log.i("wallet.onActivityResult", "photoUri.getPath():" + bankPhotoUri.getPath());
                if (resultCode == RESULT_OK)
                {
                    // Crops the bank shot from the uri saved when its camera was launched.
                    startCrop(bankPhotoUri);
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1)
            {
            } else if (requestCode == REQUEST_PICK_IMAGE)
            {
                if (resultCode == RESULT_OK)
                {
                    startCrop(bankPhotoUri = data.getData());
                } else
                {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP)
            {  //图片裁剪的返回值
                if (resultCode == RESULT_OK)
                {
                    final Uri resultUri = UCrop.getOutput(data);
                    Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
                    // The bank slot now refers to the crop output, which is the file the save
                    // handler checks and uploads.
                    bankPhotoFile = new File(resultUri.getPath());
                    Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + bankPhotoFile.getPath());
                    Bitmap bitmap = decodeUriBitmap(resultUri);
                    bankPhotoView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
