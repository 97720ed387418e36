/*
 * Lets a signed-in user register a company bank account for withdrawals. The user fills in holder,
 * account number, bank and branch fields and attaches a photo of a business document. The photo
 * comes from the camera or the gallery and goes through a crop step. The cropped file is kept in
 * outputImageFile, which onActivityResult, the save handler, saveBitmapFile and addBank all share.
 * On save the image is downscaled, recompressed and written back over that same file, and then
 * addBank posts the form as a multipart request through the app's Volley queue.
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

public class V9TwWalletAddCompanyCardActivity extends Activity{


	public EditText nameEt;		//持卡人姓名
	public EditText infoCardEt;			//卡号
	public EditText bankInfoEt;		//开户行
	public EditText extraEt;
	public EditText secondExtraEt;
	public EditText bankInfoEt2;		//银行分行
	public Button saveBtn;
	public ImageButton backBtn;
	public ProgressDialog progressDialog;
	/**
	 * Set to the activity itself in onCreate, not the application context, so it can also build
	 * dialogs such as the photo source picker.
	 */
	public Context appContext;
	/**
	 * Member id read once in onCreate and sent as userId in the save request.
	 */
	public int userId;
	public ImageView companyPhotoView;
	public LinearLayout linearLayout;
	public static final int SELECT_CAMER = 0;
	public static final int SELECT_PICTURE = 1;
	public String fileName;
	public String outputImagePath;  //文件输出路径
	/**
	 * Taken from the launching intent's "consume" extra and handed unchanged to the withdraw
	 * screen after a paid member saves successfully; it is null if the extra was absent.
	 */
	public UserConsume consume;

	/**
	 * 压缩bitmap大小
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Quality drops in steps of 10 until the JPEG is at most 100 KB or quality reaches 0. The
		// test uses whole kilobytes, so 103,423 bytes counts as 100 and stops, while 103,424 bytes
		// counts as 101 and forces another pass.
		while (baos.toByteArray().length / 1024 > 100 && options > 0) {
			// Clearing the stream stops the next attempt from being appended to the bytes of the
			// previous one.
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Decoding the final bytes gives a new bitmap that carries the JPEG loss; the input bitmap
		// is not changed.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * 处理获取到的图片
	 */
	public static Bitmap getimage(String photoPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, newOpts);// 此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		float w = newOpts.outWidth;
		float h = newOpts.outHeight;
		// 按照固定宽高进行缩放
		// 这里设置高度为720f
		float hh = 720f;
		// 这里设置宽度为480f
		float ww = 480f;
		int be = 1;// be=1表示不缩放
		// Worked example: a 4000x3000 landscape gives 4000/480 = 8.33, so be = 8. A 3000x4000
		// portrait gives 4000/720 = 5. A square image is scaled by its width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// inSampleSize makes the decoder skip pixels in both directions, so memory use falls
		// roughly with the square of be.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(photoPath, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}
	public static final int REQUEST_CAMERA = 0;
	public final int requestCode = 1007;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_OTHER = 111;

	public String tempPath;
	public File outputImageFile;
	public String filePath;
	public Uri outputUri;
	public Uri cropUri;
	public File tempImageFile;

	/** The endpoint that saves the card; the UK form saves to its own. */
	protected String saveUrl() {
		return "https://api.service.example/apiv3/tw/app/fc/user/bank/save";
	}

	public void addBank() {

		// The dialog is shown before the photo file is checked, so the empty-file branch below
		// must dismiss it itself.
		showDialg();

		String url = saveUrl();
		url = UrlBuilder.appendAppParams(url);
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", "0");
		requestParams.put("userId", String.valueOf(userId));
		// The holder-name field is sent as bankName, the bank field as bankOpen and the branch
		// field as bankBranch; id is sent as 0 and accountType as BANK.
		requestParams.put("accountType", "BANK");
		requestParams.put("mobilephone", "");
		requestParams.put("account", infoCardEt.getText().toString());
		requestParams.put("bankOpen", bankInfoEt.getText().toString());
		requestParams.put("bankName", nameEt.getText().toString());
		requestParams.put("idcard", "");
		requestParams.put("bankBranch", bankInfoEt2.getText().toString());
		requestParams.put("signType", "2");


		requestParams.putFile("idcardFile", new File(""));
		requestParams.putFile("idcardFile2", new File(""));
		requestParams.putFile("accountFile", new File(""));
		// File.length is 0 both for an empty file and for one that no longer exists, for example
		// after saveBitmapFile deleted it on a write error. Either way the user is asked for the
		// photo again and the button is re-enabled.
		if (outputImageFile.length() == 0) {
			saveBtn.setEnabled(true);
			ToastUtil.showCenterToast(appContext, getString(R.string.teacher_withdraw_photo_warning));
			getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
			return;
		} else {
			// This part carries the processed JPEG that saveBitmapFile has just written over the
			// cropped file.
			requestParams.putFile("businessFile", outputImageFile);
		}

		Request<String> request = new StringBodyRequest(Request.Method.POST, requestParams,url,
				new Response.Listener<String>(){
					@Override
					public void onResponse(String body) {
						// A null body is handled like a network failure.
						if(body!=null){
							try{
								JSONObject response = new JSONObject(body);
								int code = response.getInt("code");
								// Code 0 means success; any other code is reported using the
								// server's message field.
								if(code==0){
									Toast.makeText(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.tag_add_succ), Toast.LENGTH_SHORT).show();

									getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
									// Paid members go straight on to the withdraw screen with the
									// consume record. Other members trigger a
									// "refresh_teacher_income" broadcast so that listeners can
									// reload, then the screen closes and shows the
									// wallet_withdraw_notvip text.
									if(CrashApplication.isPaidMember()){
										Intent i=new Intent(getAppContext(V9TwWalletAddCompanyCardActivity.this), TeacherWithDrawComponActivity.class);
										i.putExtra("consume",consume);
										startActivity(i);
										finish();
									}else{
										Intent intent=new Intent();
										intent.setAction("refresh_teacher_income");
										sendBroadcast(intent);
										finish();

										Toast.makeText(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
									}
								}else{
									String msg = response.getString("message");
									Toast.makeText(getAppContext(V9TwWalletAddCompanyCardActivity.this),msg, Toast.LENGTH_SHORT).show();
									getSaveBtn(V9TwWalletAddCompanyCardActivity.this).setEnabled(true);
									getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
								}
							}catch (Exception e) {
								ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this),getString(R.string.input_submit_failed));
								getSaveBtn(V9TwWalletAddCompanyCardActivity.this).setEnabled(true);
								getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
								e.printStackTrace();
							}
						}else{
							getSaveBtn(V9TwWalletAddCompanyCardActivity.this).setEnabled(true);
							getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
							Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();;
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				getSaveBtn(V9TwWalletAddCompanyCardActivity.this).setEnabled(true);
				getProgressDialog(V9TwWalletAddCompanyCardActivity.this).dismiss();
				Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();;
			}
		});
		//设置请求超时
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		// Volley delivers both listeners on the main thread, which is why they can touch views
		// directly.
		CrashApplication.getHttpQueue().add(request);
	}

	public void bindEvents() {
		// Tapping the background layout hides the soft keyboard.
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputMethod(V9TwWalletAddCompanyCardActivity.this);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				V9TwWalletAddCompanyCardActivity.this.finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in screen order and only the first empty one is reported.
				// Values are trimmed for this check, but addBank sends them untrimmed.
				if("".equals(getNameEt(V9TwWalletAddCompanyCardActivity.this).getText().toString().trim())){
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_person_wranning));
					return ;
				}

				if("".equals(getInfoCardEt(V9TwWalletAddCompanyCardActivity.this).getText().toString().trim())){
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_card_wranning));
					return ;
				}

				if("".equals(getBankInfoEt(V9TwWalletAddCompanyCardActivity.this).getText().toString().trim())){
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning));
					return ;
				}

				if("".equals(getBankInfoEt2(V9TwWalletAddCompanyCardActivity.this).getText().toString().trim())){
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_bank_wranning2));
					return ;
				}

				if (NetworkUtils.isNetworkAvailable(getAppContext(V9TwWalletAddCompanyCardActivity.this))){
					// A null file means no photo was ever taken or cropped; a length of zero means
					// the file is missing or empty.
					if (getOutputImageFile(V9TwWalletAddCompanyCardActivity.this) == null || new File(getOutputImageFile(V9TwWalletAddCompanyCardActivity.this).getPath()).length() == 0) {
						ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_select_photo));
					} else {
						// The processed image is written back over the same path, so addBank
						// uploads it rather than the raw crop.
						Bitmap bitmap = getimage(getOutputImageFile(V9TwWalletAddCompanyCardActivity.this).getPath());
						saveBitmapFile(bitmap);
						// Disabling the button before the request blocks a second submit while one
						// is in flight; every failure path in addBank re-enables it.
						getSaveBtn(V9TwWalletAddCompanyCardActivity.this).setEnabled(false);
						addBank();
					}
				}else{
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.no_network));
				}
			}
		});
		companyPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only when shared storage reports MEDIA_MOUNTED; otherwise the
				// SD-card warning is shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					final CharSequence[] item = { getString(R.string.fm_photo), getString(R.string.fm_phone) };
					AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext(V9TwWalletAddCompanyCardActivity.this));
					builder.setTitle(getString(R.string.teacher_withdraw_select_idcard));
					builder.setItems(item, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 1 is the gallery and anything else is the camera. Without
							// camera permission, a request is made and the camera is not opened on
							// this tap.
							if(which == 1){
								openGallery(V9TwWalletAddCompanyCardActivity.this);
							}else {
								if (!checkCameraPermission(V9TwWalletAddCompanyCardActivity.this)) return;
								openCamera();
							}
						}
					});
					builder.create();
					builder.show();
				}else{
					ToastUtil.showCenterToast(getAppContext(V9TwWalletAddCompanyCardActivity.this), getString(R.string.teacher_withdraw_sd_warning));
				}
			}
		});
	}

	public void showDialg(){
		// One dialog is created lazily and reused for every submit.
		if(progressDialog==null){
			progressDialog= new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submit));
		progressDialog.show();
	}

	public void initView() {
		linearLayout=(LinearLayout) findViewById(R.id.linearLayout);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		nameEt = (EditText) findViewById(R.id.name_et);
		infoCardEt = (EditText) findViewById(R.id.info_card_et);
		bankInfoEt = (EditText) findViewById(R.id.bank_info_et);
		bankInfoEt2 = (EditText) findViewById(R.id.bank_info_et2);
		saveBtn = (Button) findViewById(R.id.save_btn);
		companyPhotoView = (ImageView) findViewById(R.id.compony_photo);

	}

	/**
	 * These static helpers take the activity as an argument so that the anonymous listeners reach
	 * its fields and methods through them.
	 */
	public static void hideInputMethod(V9TwWalletAddCompanyCardActivity mA) {
		mA.hideKeyboard();
	}

	public static Button getSaveBtn(V9TwWalletAddCompanyCardActivity mA) {
		return mA.saveBtn;
	}

	public static Context getAppContext(V9TwWalletAddCompanyCardActivity mA) {
		return mA.appContext;
	}

	public static EditText getInfoCardEt(V9TwWalletAddCompanyCardActivity mA) {
		return mA.infoCardEt;
	}

	public static EditText getNameEt(V9TwWalletAddCompanyCardActivity mA) {
		return mA.nameEt;
	}

	public static EditText getBankInfoEt2(V9TwWalletAddCompanyCardActivity mA) {
		return mA.bankInfoEt2;
	}

	public static EditText getBankInfoEt(V9TwWalletAddCompanyCardActivity mA) {
		return mA.bankInfoEt;
	}

	public static ProgressDialog getProgressDialog(V9TwWalletAddCompanyCardActivity mA) {
		return mA.progressDialog;
	}

	public static File getOutputImageFile(V9TwWalletAddCompanyCardActivity mA) {
		return mA.outputImageFile;
	}

	public static boolean checkCameraPermission(V9TwWalletAddCompanyCardActivity mA) {
		return mA.ensureCameraPermission();
	}

	public static void openGallery(V9TwWalletAddCompanyCardActivity mA) {
		mA.openGalleryPicker();

	}

	public final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view or no window token there is nothing to hide, and the checks keep
		// getCurrentFocus from yielding null below.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void openCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app can handle the capture intent, nothing happens and no file is created.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// 输出文件
			try {
				outputImageFile = createImageFile();
				outputImagePath = outputImageFile.getPath();
				Log.i("wallet","outputImageFile:"+outputImageFile.getPath());
			} catch (IOException e) {
				// A failure to create the target file is rethrown unchecked, so the tap fails
				// instead of starting a camera that has nowhere to write.
				throw new RuntimeException(e);
			}
			// The camera runs in another app, so the file is shared as a FileProvider content URI.
			// The authority must match a provider declared as the package name plus
			// ".fileprovider".
			outputUri = FileProvider
					.getUriForFile(this, appContext.getPackageName() + ".fileprovider", outputImageFile);

			// With EXTRA_OUTPUT the camera writes the image into the file, and the camera branch
			// of onActivityResult crops outputUri instead of reading data.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			startActivityForResult(takePictureIntent, SELECT_CAMER);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

				// A camera result crops the captured file, while a gallery result first replaces
				// outputUri with the picked content URI. A cancelled capture or pick only shows
				// the retry message.
				if (requestCode == SELECT_CAMER) {
					if (resultCode == RESULT_OK) {
						cropPhoto(outputUri);
					} else {
						Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == SELECT_PICTURE) {

				} else if (requestCode == REQUEST_GALLERY) {
					if (resultCode == RESULT_OK) {
						outputUri = data.getData();
						cropPhoto(outputUri);
					} else {
						Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == UCrop.REQUEST_CROP) {
					if (resultCode == RESULT_OK) {
						// Only a successful crop replaces outputImageFile. After a cancelled crop
						// of a fresh camera shot, the full-size capture is still the file that
						// save uses.
						Uri resultUri = UCrop.getOutput(data);
						Log.i("wallet.ucrop.requestUri","resultUri.getPath():"+resultUri.getPath());
						outputImageFile = new File(resultUri.getPath());
						Log.i("wallet.ucrop.requestUri","outputImageFile.getPath():"+outputImageFile.getPath());
						// decodeBitmapFromUri returns null on a read failure, which leaves the
						// view showing no image.
						Bitmap croppedBitmap = decodeBitmapFromUri(resultUri);
						companyPhotoView.setImageBitmap(croppedBitmap);
					}
				}

	}


	public final File createImageFile() throws IOException {
		// 创建一个时间戳文件名
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}
	public final Bitmap decodeBitmapFromUri(Uri uri) {
		// try-with-resources closes the stream even if decoding throws.
		try (InputStream in = getApplicationContext().getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_addcard_company);
		StatusBarHelper.setStatusBar(this, true);

		userId= CrashApplication.getInstance().getMemberId();
		appContext=this;
		consume=(UserConsume)getIntent().getSerializableExtra("consume");

		// The camera app can cause this activity to be recreated; restoring both values lets the
		// camera result still find its file.
		if (savedInstanceState != null) {
			outputUri = savedInstanceState.getParcelable("outputUri");
			outputImageFile = (File) savedInstanceState.getSerializable("outputImageFile");
		}
		// initView must run before bindEvents, which attaches listeners to the views that initView
		// looks up.
		initView();
		bindEvents();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", outputUri);
		outState.putSerializable("outputImageFile", outputImageFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing avoids leaking its window when the activity
		// ends mid-request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so that Countly tracks this screen's visibility.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public static final int REQUEST_STORAGE = 102;

	public final boolean ensureCameraPermission() {
		// Runtime permission checks exist only from Android 6.0; on older versions the
		// install-time grant is enough.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
		if (shouldShowRationale) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		} else {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
		}
		// Returning false makes the caller skip the camera for this tap; the user taps again once
		// the permission is granted.
		return false;
	}

	public final void openGalleryPicker() {
		// Any picker app may answer this request; its content URI comes back under
		// REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	public final void cropPhoto(Uri uri) {
		// 创建一个时间戳文件名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The crop output is named after the current second and placed in the app's external files
		// root; onActivityResult reads it back through UCrop.getOutput under UCrop.REQUEST_CROP.
		Uri outimgUri = Uri.fromFile(new File(getExternalFilesDir(null),timeStamp+".png"));
		ImageCropper.startCrop(this, uri, outimgUri);
	}

	/**
	 * 将Bitmap类型的图片数据转化为File类型，并保存
	 */
	public void saveBitmapFile(Bitmap bitmap) {
		// The processed bitmap overwrites the file at outputImageFile's path. On a write error the
		// file is deleted, so the length check in addBank then rejects it.
		File file = new File(outputImageFile.getPath());//将要保存图片的路径
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}

	public void startPhotoZoom(Uri uri) {
		// The display size is only logged.
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Log.i("TAG",dm.widthPixels+"==="+dm.heightPixels);
		// Asks a crop activity to write its PNG result to outputUri instead of returning it in the
		// result intent, using request code 5.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", false);
   		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 5);
	}

}
