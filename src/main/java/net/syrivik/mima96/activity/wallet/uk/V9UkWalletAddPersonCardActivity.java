/*
 * Collects a payee's name, ID number, bank card number, bank name and branch, phone number and
 * three photos (ID card front, ID card back, bank card), then posts them as a multipart form to
 * save a bank account. Each photo goes from the camera or gallery through a crop step into a
 * preview, and photoType records which of the three slots the next camera, gallery, crop or
 * permission result belongs to. On save, the text fields are checked in order and each photo file
 * must exist with content. Each file is then downsampled, recompressed and written back in place
 * before addBank uploads the files. The save button stays disabled from upload until the server
 * answers or the request fails.
 */
package net.syrivik.mima96.activity.wallet.uk;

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

/**
 * Photo state is kept per slot in parallel fields: a File (idCardFrontFile, idCardBackFile,
 * bankCardFile), a Uri, and a path string set on camera capture. Validation and upload read only
 * the File, so whatever last wrote a slot's File is what gets sent.
 */
public class V9UkWalletAddPersonCardActivity extends Activity {
	public final int cameraRequestCode = 1007;
	public EditText bankBranchEdit;
	public ImageButton backButton;
	public ImageView idCardFrontImage;
	public ImageView bankCardImage;
	public Button saveButton;
	public Uri imageUri;
	public Uri outputUri;
	public LinearLayout rootLayout;
	public String idCardRegex;
	public String idCardNumber;
	public EditText phoneEdit;
	public EditText bankOpenEdit;
	public EditText cardNumberEdit;
	public EditText idCardEdit;
	public EditText nameEdit;
	public String photoName;
	public String photoPath;
	public Uri cropImageUri;
	public String cropImagePath;
	public String imagePath;
	public String otherImagePath;
	public ProgressDialog progressDialog;
	/**
	 * 身份证正面
	 */
	public File idCardFrontFile;
	/**
	 * 身份证反面
	 */
	public File idCardBackFile;
	/**
	 * 银行卡照片
	 */
	public File bankCardFile;
	public int memberId;
	public Context context;
	public Uri cropOutputUri;
	public Uri idCardBackUri;
	public UserConsume consume;
	/**
	 * Read from the "flag" extra; when it is 1 the caller also passes a UserConsume, and after a
	 * successful save the flag decides whether to go on to the withdraw screen.
	 */
	public int flag;
	public Uri bankCardUri;
	public String strImgPath;
	public String strImgOtherPath;
	public String strImgBackPath;
	public ImageView idCardBackImage;
	public static final int REQUEST_PICK_IMAGE = 101;
	public static final int REQUEST_PICK_IMAGE_2 = 102;

	/**
	 * photoType takes the values TYPE_ID_FRONT, TYPE_BANK_CARD or TYPE_ID_BACK. These are plain
	 * static ints, not final, so the slot branches compare them at run time.
	 */
	public static int TYPE_BANK_CARD = 2;
	public static int TYPE_ID_BACK = 3;
	public static int TYPE_ID_FRONT = 1;
	public static int TYPE_OTHER = 5;

	/**
	 * REQUEST_CAMERA_PERMISSION and SELECT_CAMER are both 0. They do not clash because one is
	 * delivered to onRequestPermissionsResult and the other to onActivityResult.
	 */
	public static final int REQUEST_CAMERA_PERMISSION = 0;
	public static final int SELECT_CAMER = 0;
	public static final int SELECT_PICTURE = 1;
	public static final int REQUEST_PERMISSION = 0x6F;
	public Uri idCardFrontUri;
	public Uri photoUri;
	public File photoFile;
	public Uri croppedUri;
	/**
	 * The default 0 matches no TYPE_* value, so a permission or activity result arriving before
	 * the user picks a slot falls through every branch and changes nothing.
	 */
	public int photoType = 0;

	/**
	 * Runs on taps on the root layout. Focus and its window token are checked first because
	 * getCurrentFocus returns null when no view has focus.
	 */
	public final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}

	/**
	 * 从Uri解码图片
	 *
	 * @param uri 图片Uri
	 * @return 返回的Bitmap，失败时为null
	 */
	public final Bitmap decodeUriBitmap(Uri uri) {
		Bitmap bitmap = null;
		// Opens the stream through the content resolver, so both the FileProvider or gallery
		// content Uris and the file Uri from the crop step can be read. The stream is closed by
		// try-with-resources. If the Uri cannot be opened, the IOException is logged and null is
		// returned; decodeStream also yields null when the bytes are not an image.
		try (InputStream in = getApplicationContext().getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Re-encodes as JPEG until the encoded size drops to 100 KB or less. The test uses integer KB,
	 * so the loop continues while the output is at least 103424 bytes. Qualities tried are 100,
	 * then 90, 80 and so on down to 0. After the quality-0 pass, options becomes -10 and the loop
	 * ends whatever the size. Example: 300 KB at 100, then 140 KB at 90, then 95 KB at 80 stops
	 * the loop. The returned bitmap is decoded from those final bytes, so it carries the JPEG
	 * loss.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，把压缩后的数据存放到baos中（100表示不压缩，0表示压缩到最小）
		int options = 90;
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();//重置baos即让下一次的写入覆盖之前的内容
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//将压缩后的图片保存到baos中
			options -= 10;//图片质量每次减少10
		}
		Bitmap bitmap = null;
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
	 * outHeight without allocating pixels. The second pass decodes with inSampleSize set from the
	 * larger side against the 480x720 box. The decoder rounds a non-power-of-two sample size down,
	 * so a computed 6 samples like 4. The result then goes through compressImage.
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 720f;//这里设置高度为720f
		float ww = 480f;//这里设置宽度为480f
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;//be=1表示不缩放
		// Example: a 3000x2000 landscape photo gives be = (int)(3000 / 480) = 6, and a 2000x4000
		// portrait gives (int)(4000 / 720) = 5. A square image is scaled by its
		// width.
		if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
	}

	/**
	 * Must run after setContentView, since every lookup targets that layout. The phone input type
	 * on the card number and phone fields brings up a digit keypad.
	 */
	public void initView() {
		rootLayout = findViewById(R.id.linearLayout);
		backButton = findViewById(R.id.back_btn);
		nameEdit = findViewById(R.id.name_et);
		idCardEdit = findViewById(R.id.info_card_et);
		cardNumberEdit = findViewById(R.id.card_number_et);
		cardNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		bankOpenEdit = findViewById(R.id.bank_info_et);
		bankBranchEdit = findViewById(R.id.bank_info2_et);
		phoneEdit = findViewById(R.id.phone_number_et);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		saveButton = findViewById(R.id.save_btn);
		idCardFrontImage = findViewById(R.id.idcard_photo);
		idCardBackImage = findViewById(R.id.idcard_photo2);
		bankCardImage = findViewById(R.id.bank_photo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_addcard_person);
		StatusBarHelper.setStatusBar(this, true);
		// Sent as userId in the save request.
		memberId = CrashApplication.getInstance().getMemberId();
		context = this;
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 1) {
			consume = (UserConsume) getIntent().getSerializableExtra("consume");
		}
		// initView must come before bindEvents, because bindEvents attaches listeners to the views
		// initView looks up.
		initView();
		bindEvents();
		// Describes an 18-character ID number: six digits, then groups of four, two and two
		// digits, three more digits, and a last character that is a digit or X.
		idCardRegex = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing before the activity goes away keeps its window
		// from leaking, for example when the activity closes while an upload is in flight.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * On API 23 and up, returns true only if CAMERA is already granted. Otherwise it requests the
	 * permission under REQUEST_CAMERA_PERMISSION and returns false. Both rationale branches make
	 * the same request. Below API 23 the permission is granted at install, so it returns true.
	 */
	public final boolean checkFrontCameraPermission() {
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			int res = checkSelfPermission(Manifest.permission.CAMERA);
			if (res == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				}
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same check as checkFrontCameraPermission. The capture is resumed by
	 * onRequestPermissionsResult from photoType, not from which checker asked, because all three
	 * use the same request code.
	 */
	public final boolean checkBankCameraPermission() {
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			int res = checkSelfPermission(Manifest.permission.CAMERA);
			if (res == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				}
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same check again, for the ID back slot. Returning false makes the caller stop, and the
	 * capture runs later if the permission is granted.
	 */
	public final boolean checkBackCameraPermission() {
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			int res = checkSelfPermission(Manifest.permission.CAMERA);
			if (res == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
				}
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Asks for any image type through ACTION_GET_CONTENT. The chosen Uri comes back in
	 * onActivityResult under REQUEST_PICK_IMAGE, where photoType routes it to a slot.
	 */
	public final void openGallery() {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		startActivityForResult(gallery, REQUEST_PICK_IMAGE);
	}

	/**
	 * The crop destination is a PNG in the app's external files directory, named from a timestamp
	 * in seconds, so two crops in the same second write to the same file. The crop result is
	 * handled under UCrop.REQUEST_CROP in onActivityResult.
	 */
	public final void cropImage(Uri sourceUri) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = "" + dateFormat.format(new Date());
		File ucropCacheDir = new File(getExternalFilesDir(null), fileName + ".png");
		Uri destinationUri = Uri.fromFile(ucropCacheDir);
		ImageCropper.startCrop(this, sourceUri, destinationUri);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// The same request codes serve all three slots, so photoType, set when the user chose a
		// slot, decides which capture to resume.
		if (photoType == TYPE_ID_FRONT) {
			// Capture resumes only when exactly one result came back and it is a grant. On denial,
			// nothing happens and the user must tap the slot again.
			if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureIdCardFront();
			}
			// Opens the gallery on a grant and shows a short "Permission Denied" toast otherwise.
			if (requestCode == REQUEST_PERMISSION) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (photoType == TYPE_ID_BACK) {
			if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureIdCardBack();
			}
			if (requestCode == REQUEST_PERMISSION) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (photoType == TYPE_BANK_CARD) {
			if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				captureBankCard();
			}
			if (requestCode == REQUEST_PERMISSION) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns true only for a non-empty trimmed value that matches at least one of three formats.
	 * On failure it clears the field, puts the reason in the hint and shows it as a toast.
	 */
	public final boolean validatePhoneNumber() {
		// Mobile form: 11 digits starting with 1.
		Pattern p1 = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号码
		// p2 accepts an area-coded landline such as 021-1234567: a 0, two or three digits from 1
		// to 9, a dash, then 5 to 10 digits. p3 accepts 6 to 9 digits not starting with 0.
		Pattern p2 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");
		// 验证带区号的固话
		Pattern p3 = Pattern.compile("^[1-9]{1}[0-9]{5,8}$");

		Matcher m1 = p1.matcher(phoneEdit.getText().toString().trim());
		Matcher m2 = p2.matcher(phoneEdit.getText().toString().trim());
		Matcher m3 = p3.matcher(phoneEdit.getText().toString().trim());
		// The empty case is checked before the pattern results, so a blank field gets the "write
		// phone" message rather than the format error.
		if ("".equals(phoneEdit.getText()
				.toString()
				.trim())) {
			phoneEdit.setText("");
			phoneEdit.setHint(getString(R.string.teacher_details_writer_phone));
			ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone));
			return false;
		}
		if (!m1.matches() && !m2.matches() && !m3.matches()) {
			phoneEdit.setText("");
			phoneEdit.setHint(getString(R.string.teacher_details_writer_phone_error));
			ToastUtil.showCenterToast(context, getString(R.string.teacher_details_writer_phone_error));
			return false;
		}
		return true;
	}

	public void bindEvents() {
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				V9UkWalletAddPersonCardActivity.this.finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in this order: name, ID number, card number, bank name,
				// branch, phone. Only the first empty one produces a toast, and nothing is sent.
				String strCardNumber1 = idCardEdit.getText().toString();
				if ("".equals(nameEdit.getText().toString().trim())) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_person_wranning));
				} else if ("".equals(strCardNumber1.trim())) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_idcard_wranning));
				} else if ("".equals(cardNumberEdit.getText().toString().trim())) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_card_wranning));
				} else if ("".equals(bankOpenEdit.getText().toString().trim())) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_bank_wranning));
				} else if ("".equals(bankBranchEdit.getText().toString().trim())) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_bank_wranning2));
				} else if ("".equals(phoneEdit.getText().toString().trim())) {
					ToastUtil.showCenterToast(context, getString(R.string.address_book_wish__no_null_phone));
				} else if (phoneEdit.getText().toString().trim().length() == 11) {
					if (validatePhoneNumber()) {
						if (NetworkUtils.isNetworkAvailable(context)) {
							Log.i("wallet.addBank,photoUri",
											String.valueOf(idCardFrontUri == null));
							if (idCardFrontUri != null) {
								Log.i("wallet.addBank,photoUri",
												String.valueOf(idCardFrontUri.getPath()));
								Log.i("wallet.addBank,photoUri",
												String.valueOf(new File(idCardFrontUri.getPath()).length()));
							}
							if (idCardFrontFile != null) {
								Log.i("wallet.addBank,photoUri",
												"outputImageFile.getPath()).length():" + String.valueOf(
																new File(idCardFrontFile.getPath()).length()));
							}
							Log.i("wallet.addBank,photoUri", "outputImageFile==null:" + String.valueOf(
											idCardFrontFile != null ? false : true));
							// A camera capture creates its file before the camera opens, so a
							// cancelled shot leaves an empty file behind. The zero-length test
							// catches that as well as a slot that was never filled.
							if (idCardFrontFile == null || new File(idCardFrontFile.getPath()).length() == 0) {
								ToastUtil.showCenterToast(context,
												getString(R.string.teacher_withdraw_select_idphoto));
							} else if (idCardBackFile == null || new File(idCardBackFile.getPath()).length() == 0) {
								ToastUtil.showCenterToast(context,
												getString(R.string.teacher_withdraw_select_idphoto));
							} else if (bankCardFile == null || new File(bankCardFile.getPath()).length() == 0) {
								ToastUtil.showCenterToast(context,
												getString(R.string.teacher_withdraw_select_bankphoto));
							} else {
								Log.i("wallet.save.strImgPath", strImgPath + "====" + strImgOtherPath);
								// Each slot file is read, downsampled and recompressed, then
								// written back to the same path. addBank therefore uploads the
								// smaller files.
								saveBitmapFile(getimage(idCardFrontFile.getPath()));
								saveBitmapFile3(getimage(idCardBackFile.getPath()));
								saveBitmapFile1(getimage(bankCardFile.getPath()));
								// Disabled here to block a second submit while addBank runs. Every
								// failure path in addBank enables it again.
								saveButton.setEnabled(false);
								addBank();
							}
						} else {
							ToastUtil.showCenterToast(context,
											getString(R.string.no_network));
						}
					} else {
						// validatePhoneNumber has already shown its own toast by this point, so
						// this second message follows it.
						ToastUtil.showCenterToast(context,
										getString(R.string.teacher_withdraw_phone_wranning));
					}
				} else {
					// Same network, photo and upload sequence as the 11-character branch, just
					// without the phone format check.
					if (NetworkUtils.isNetworkAvailable(context)) {
						if (idCardFrontFile != null) {
							Log.i("wallet.addBank,photoUr2",
											"outputImageFile.getPath()).length():" + String.valueOf(
															new File(idCardFrontFile.getPath()).length()));
						}
						Log.i("wallet.addBank,photoUr2", "outputImageFile==null:" + String.valueOf(
										idCardFrontFile != null ? false : true));
						if (idCardFrontFile == null || new File(idCardFrontFile.getPath()).length() == 0) {
							ToastUtil.showCenterToast(context,
											getString(R.string.teacher_withdraw_select_idphoto));
						} else if (idCardBackFile == null || new File(idCardBackFile.getPath()).length() == 0) {
							ToastUtil.showCenterToast(context,
											getString(R.string.teacher_withdraw_select_idphoto));
						} else if (bankCardFile == null || new File(bankCardFile.getPath()).length() == 0) {
							ToastUtil.showCenterToast(context,
											getString(R.string.teacher_withdraw_select_bankphoto));
						} else {
							Log.i("wallet.save.strImgPath", strImgPath + "====" + strImgOtherPath);
							saveBitmapFile(getimage(idCardFrontFile.getPath()));
							saveBitmapFile3(getimage(idCardBackFile.getPath()));
							saveBitmapFile1(getimage(bankCardFile.getPath()));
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
		idCardFrontImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Photos are written under the app's external storage directories, so picking is
				// refused unless external storage is mounted.
				if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_sd_warning));
					return;
				}
				// Item 0 opens the camera; item 1 opens the gallery.
				final CharSequence[] picTyepStrings = {
								getString(
												R.string.fm_photo),
								getString(
												R.string.fm_phone),};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(
								getString(R.string.teacher_withdraw_id_photo));
				builder.setItems(picTyepStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// photoType must be set before launching anything, because the permission,
						// camera, gallery and crop results that arrive later all read it to pick
						// the slot.
						photoType = TYPE_ID_FRONT;
						if (which == 1) {
							openGallery();
						} else {
							// When the permission is missing, this returns and the request is in
							// flight. onRequestPermissionsResult calls captureIdCardFront if it is
							// granted.
							if (!checkFrontCameraPermission()) {
								return;
							}
							captureIdCardFront();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});
		// Same chooser as the front image, but for the ID back slot, with its own title and
		// capture method.
		idCardBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_sd_warning));
					return;
				}
				final CharSequence[] picTyepStrings = {
								getString(
												R.string.fm_photo),
								getString(
												R.string.fm_phone),};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(
								getString(R.string.teacher_withdraw_id_photo2));
				builder.setItems(picTyepStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoType = TYPE_ID_BACK;
						if (which == 1) {
							openGallery();
						} else {
							if (!checkBackCameraPermission()) {
								return;
							}
							captureIdCardBack();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});
		// Same chooser again, for the bank card photo.
		bankCardImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
					ToastUtil.showCenterToast(context,
									getString(R.string.teacher_withdraw_sd_warning));
					return;
				}
				final CharSequence[] picTyepStrings = {
								getString(
												R.string.fm_photo),
								getString(
												R.string.fm_phone),};
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(
								getString(R.string.teacher_withdraw_bank_photo));
				builder.setItems(picTyepStrings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						photoType = TYPE_BANK_CARD;
						if (which == 1) {
							openGallery();
						} else {
							if (!checkBankCameraPermission()) {
								return;
							}
							captureBankCard();
						}
					}
				});
				builder.create();
				builder.show();
			}
		});
	}

	public void addBank() {
		// The progress dialog is shown first so every exit below can dismiss it.
		showDialg();
		String getBankURL = "https://api.wallet.example/apiv3/uk/app/fc/user/bank/save";
		// The endpoint is passed through UrlBuilder.appendAppParams before the request is built.
		String url = UrlBuilder.appendAppParams(getBankURL);
		RequestParams params = new RequestParams();
		params.put("id", "0");
		params.put("userId", String.valueOf(memberId));
		params.put("mobilephone", phoneEdit.getText().toString().trim());
		params.put("accountType", "BANK");
		params.put("account", cardNumberEdit.getText().toString().trim());
		params.put("bankOpen", bankOpenEdit.getText().toString().trim());
		params.put("bankName", nameEdit.getText().toString().trim());
		params.put("idcard", idCardEdit.getText().toString().trim());
		params.put("bankBranch", bankBranchEdit.getText().toString().trim());
		params.put("signType", "1");
		// Checked again because a failed write in saveBitmapFile deletes the slot file, and
		// File.length() returns 0 for a file that does not exist.
		if (idCardFrontFile.length() == 0 || idCardBackFile.length() == 0 || bankCardFile.length() == 0) {
			saveButton.setEnabled(true);
			ToastUtil.showCenterToast(context,
							getString(R.string.teacher_withdraw_photo_warning));
			progressDialog.dismiss();
			return;
		}
		// The three photos go up as file parts under these field names, alongside the text fields.
		params.putFile("idcardFile", idCardFrontFile);
		params.putFile("idcardFile2", idCardBackFile);
		params.putFile("accountFile", bankCardFile);

		params.putFile("businessFile", new File(""));

		Request<String> stringRequest = new StringBodyRequest(Request.Method.POST, params, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (response != null) {
									try {
										Log.i("code=", response);
										JSONObject lastString = new JSONObject(response);
										// A "code" of 0 means success. Any other code shows the
										// server's "message" and lets the user try again.
										if (lastString.getInt("code") == 0) {
											Toast.makeText(
															context,
															getString(R.string.tag_add_succ)
															, Toast.LENGTH_SHORT)
															.show();
											progressDialog.dismiss();
											// When flag is 1, a paid member goes on to the
											// withdraw screen with the same UserConsume, and this
											// screen closes. Others get the refresh broadcast and
											// a not-VIP toast.
											if (flag == 1) {
												if (CrashApplication.isPaidMember( ) ){
													Intent in_person = new Intent(
																	context,
																	V9UkWalletWithdrawPersonActivity.class);
													in_person.putExtra("consume", consume);
													startActivity(in_person);
													finish();
												}else {
													// The "refresh_teacher_income" broadcast lets any
													// registered screen reload after the account is
													// saved.
													Intent refreshIntent = new Intent();
													refreshIntent.setAction("refresh_teacher_income");
													sendBroadcast(refreshIntent);
													finish();
													Toast.makeText(
																	context,
																	getString(R.string.wallet_withdraw_notvip),
																	Toast.LENGTH_SHORT)
																	.show();
												}
											} else {
												Intent refreshIntent = new Intent();
												refreshIntent.setAction("refresh_teacher_income");
												sendBroadcast(refreshIntent);
												finish();
											}
										} else {
											Toast.makeText(
															context,
															lastString
																			.getString(
																							"message"),
															Toast.LENGTH_SHORT)
															.show();
											saveButton.setEnabled(true);
											progressDialog.dismiss();
										}
									} catch (Exception e) {
										ToastUtil.showCenterToast(
														context,
														getString(R.string.input_submit_failed));
										saveButton.setEnabled(true);
										progressDialog.dismiss();
										e.printStackTrace();
									}
								} else {
									saveButton.setEnabled(true);
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(),
													R.string.input_submit_failed,
													Toast.LENGTH_SHORT)
													.show();
								}
							}
						}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failure or timeout after retries: the dialog is dismissed and the button
				// enabled again so the user can resubmit.
				error.printStackTrace();
				saveButton.setEnabled(true);
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
								R.string.input_submit_failed,
								Toast.LENGTH_SHORT)
								.show();
			}
		});
		// 60-second timeout with one retry. Volley grows the timeout by the 1.0 multiplier, so the
		// retry waits up to 120 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue()
						.add(stringRequest);
	}

	/**
	 * Overwrites the ID front file with a quality-100 JPEG of the given bitmap. If the write
	 * fails, the file is deleted so addBank's length check stops the upload.
	 */
	public void saveBitmapFile(Bitmap bitmap) {
		File file = new File(idCardFrontFile.getPath());//将要保存图片的路径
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
	 * Same as saveBitmapFile, but writes to the bank card file.
	 */
	public void saveBitmapFile1(Bitmap bitmap) {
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
	 * Same as saveBitmapFile, but writes to the ID back file.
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

	public void showDialg() {
		// A single dialog is created once and reused, so repeated submits do not stack dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submit));
		progressDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 插入到 onStart( ) 方法，以跟踪在该 Activity 的时间。
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 插入到 onStop( ) 方法，以跟踪在该 Activity 的时间。
		Countly.sharedInstance().onStop();
	}

	/**
	 * 在图片目录中创建以时间戳命名的临时JPG文件
	 *
	 * @return File
	 * @throws IOException 创建失败时抛出
	 */
	public final File createImageFile() throws IOException {
		// Create an image file name
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStampString = timeStamp.format(new Date());
		String strJpgName = "JPEG_" + timeStampString + "_";
		// createTempFile puts a random number between the prefix and ".jpg", so captures in the
		// same second get distinct names. It also creates the file empty on disk.
		File strJpgFile = File.createTempFile(strJpgName /* 前缀 */, ".jpg" /* 后缀 */, storageDir /* 路径 */);
		return strJpgFile;
	}

	/**
	 * Does nothing if no app can handle image capture. The slot's File and Uri are set before
	 * launch, and the camera writes the full-size photo to that Uri.
	 */
	public void captureIdCardFront() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				idCardFrontFile = createImageFile();
				strImgPath = idCardFrontFile.getPath();
				Log.i("wallet", "outputImageFile:" + idCardFrontFile.getPath());
			} catch (IOException ex) {
				// Failure to create the file is rethrown unchecked, so it ends in a crash rather
				// than a toast.
				throw new RuntimeException(ex);
			}
			// The content Uri comes from FileProvider under the package name plus ".fileprovider",
			// which must match a provider declared with that authority.
			idCardFrontUri = FileProvider.getUriForFile(this,
							context.getPackageName() + ".fileprovider", idCardFrontFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardFrontUri);
			startActivityForResult(intent, SELECT_CAMER);
		}
	}

	/**
	 * Same capture flow as captureIdCardFront, but for the ID back slot and its fields.
	 */
	public void captureIdCardBack() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				idCardBackFile = createImageFile();
				strImgBackPath = idCardBackFile.getPath();
				Log.i("wallet.letCamera", "outputImageFile:" + idCardBackFile.getPath());

			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			idCardBackUri = FileProvider.getUriForFile(this,
							context.getPackageName() + ".fileprovider", idCardBackFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, idCardBackUri);
			startActivityForResult(intent, SELECT_CAMER);
		}
	}

	/**
	 * Same capture flow again, for the bank card slot.
	 */
	public void captureBankCard() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				bankCardFile = createImageFile();
				strImgOtherPath = bankCardFile.getPath();
				Log.i("wallet.letCamera", "outputImageFile:" + bankCardFile.getPath());
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			bankCardUri = FileProvider.getUriForFile(this,
							context.getPackageName() + ".fileprovider", bankCardFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, bankCardUri);
			startActivityForResult(intent, SELECT_CAMER);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (photoType == TYPE_ID_FRONT) {
			// The camera request code 0 has no case in the switch below, so only this block
			// handles it.
			if (requestCode == SELECT_CAMER) {
				Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
				Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));

				Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
				// Dereferences the Uri set by captureIdCardFront, which is why a camera result is
				// expected only after that capture has run.
				Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardFrontUri.getPath());

				if (resultCode == RESULT_OK) {
					cropImage(idCardFrontUri);
				} else {
					Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
									.show();
				}
			}
			// A cancelled crop changes nothing, so the slot keeps the File from its earlier
			// capture or crop.
			switch (requestCode) {
				case REQUEST_PICK_IMAGE:
					if (resultCode == RESULT_OK) {
						idCardFrontUri = data.getData();
						cropImage(idCardFrontUri);
					} else {
						Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
										.show();
					}
					break;
				case UCrop.REQUEST_CROP:
					if (resultCode == RESULT_OK) {
						final Uri resultUri = UCrop.getOutput(data);
						Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
						// From here on the slot points at the cropped PNG rather than the camera
						// temp file, and that is what save validates and uploads.
						idCardFrontFile = new File(resultUri.getPath());
						Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardFrontFile.getPath());
						Bitmap bitmap = decodeUriBitmap(resultUri);
						idCardFrontImage.setImageBitmap(bitmap);
					}
			}
		} else if (photoType == TYPE_ID_BACK) {
			// Same camera result handling, for the ID back slot.
			if (requestCode == SELECT_CAMER) {
				Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
				Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));
				Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
				Log.i("wallet.onActivityResult", "photoUri.getPath():" + idCardBackUri.getPath());
				if (resultCode == RESULT_OK) {
					cropImage(idCardBackUri);
				} else {
					Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
									.show();
				}
			}
			switch (requestCode) {
				case REQUEST_PICK_IMAGE:
					if (resultCode == RESULT_OK) {
						idCardBackUri = data.getData();
						cropImage(idCardBackUri);
					} else {
						Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
										.show();
					}
					break;
				case UCrop.REQUEST_CROP:
					if (resultCode == RESULT_OK) {
						final Uri resultUri = UCrop.getOutput(data);
						Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
						idCardBackFile = new File(resultUri.getPath());
						Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + idCardBackFile.getPath());
						Bitmap bitmap = decodeUriBitmap(resultUri);
						idCardBackImage.setImageBitmap(bitmap);
					}
			}
		} else if (photoType == TYPE_BANK_CARD) {
			// Same camera result handling, for the bank card slot.
			if (requestCode == SELECT_CAMER) {
				Log.i("wallet.onActivityResult", "SELECT_CAMER:" + String.valueOf(SELECT_CAMER));
				Log.i("wallet.onActivityResult", "resultCode:" + String.valueOf(resultCode));

				Log.i("wallet.onActivityResult", "data.getData():" + String.valueOf(data == null));
				Log.i("wallet.onActivityResult", "photoUri.getPath():" + bankCardUri.getPath());

				if (resultCode == RESULT_OK) {
					cropImage(bankCardUri);
				} else {
					Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
									.show();
				}
			}
			switch (requestCode) {
				case REQUEST_PICK_IMAGE:
					if (resultCode == RESULT_OK) {
						bankCardUri = data.getData();
						cropImage(bankCardUri);
					} else {
						Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT)
										.show();
					}
					break;
				case UCrop.REQUEST_CROP:
					if (resultCode == RESULT_OK) {
						final Uri resultUri = UCrop.getOutput(data);
						Log.i("wallet.ucrop.requestUri", "resultUri.getPath():" + resultUri.getPath());
						// The bank card slot now refers to the cropped file, and its preview is
						// decoded from the crop output Uri.
						bankCardFile = new File(resultUri.getPath());
						Log.i("wallet.ucrop.requestUri", "outputImageFile.getPath():" + bankCardFile.getPath());
						Bitmap bitmap = decodeUriBitmap(resultUri);
						bankCardImage.setImageBitmap(bitmap);
					}
			}
		}
	}
}
