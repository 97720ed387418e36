/*
 * Collects a membership application, sends it as a multipart POST, and then closes the screen with
 * result 1. onCreate binds the views, attaches the click listeners and starts the grade-list
 * fetch. Each field button opens a picker or editor with startActivityForResult, and
 * onActivityResult writes the returned value back into a button label and a field. Grades are
 * toggled in GradeAdapter through two parallel lists. Photos are held in imagePaths and mirrored
 * in the application's shared checkedList. submitApplication validates the form and hands off to
 * createAddressBook, which resizes each photo, uploads everything and re-enables the submit button
 * when the submission fails.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ImageUtil;
import app.util.ToastUtil;
import app.util.StringBodyRequest;
import app.util.RequestParams;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.imagepreview.PhotoPickAdapter;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.MemberApply;

import ly.count.android.sdk.Countly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 会员申请界面
 */
public class MemberApplyActivity extends Activity implements Serializable, PhotoPickAdapter.OnItemDeleteListener {
	//图片选择方式
	public static final int SELECT_CAMER = 0;
	public static final int SELECT_PICTURE = 1;
	//照片墙请求码
	public static final int REQUEST_PHOTO_WALL = 0;
	//相机权限请求码
	public static final int request_CAMERA_permissions = 111;

	private String logTag = getClass().getSimpleName();

	private ImageButton backButton;
	private ImageButton listButton;
	private Button nameButton;
	private Button phaseButton;
	private Button numberButton;
	private Button provinceButton;
	private Button cityButton;
	private Button idcardButton;
	private Button industryButton;
	private Button positionButton;
	private Button submitButton;

	/**
	 * Copied from the button labels only inside submitApplication, so a picker return changes only
	 * the label until submit.
	 */
	private String name;
	/**
	 * phase comes from the phase picker and is passed back to the number picker as an extra;
	 * province is passed to the city picker in the same way.
	 */
	private Integer phase;
	private Integer number;
	private Integer province;
	private Integer city;
	private String idcard;
    /**
     * Comma-joined grade ids sent as "grades". When gradeIds is empty it keeps its previous value,
     * which starts as "".
     */
    private String gradeText = "";

	private Context context;
	private ProgressDialog progressDialog;

	//选择图片源文件  uri
	private Uri uriA, uriB;
	//相机拍照用到的文件
	private File photo;
	//相机拍照图片命名的数字，默认的是-1
	private int Index = -1;
	private boolean FLAG;
	//年级列表视图和照片视图
	private GridView gradeGridView, photoGridView;
	//请求码
	final int EASYPHOTOS = 1007;

	private String currentDate;
	private String imageFileName;
	private String folderId;
	private String defaultFilePath;
	private String uploadPicUrl = "";

	private List<MemberApply> callList = new ArrayList<>();
	/**
	 * Read from the application object in onCreate and sent as the "uid" parameter.
	 */
	private int memberId;
	//正在提交时为 true，防止重复提交
	private boolean submitting = false;

	/**
	 * Becomes true only when request code 2 returns with its first permission granted.
	 */
	boolean permissionGranted; // 读写存储卡的权限
	int permissionRequestCode = 2;

    ArrayList<Datadictionary> grades = new ArrayList<>();
    /**
     * gradeIds and gradeNames are parallel: index i in each refers to the same grade, so they must
     * be added to and removed from together, as GradeAdapter's click listener does.
     */
    ArrayList<String> gradeIds = new ArrayList<>();
    ArrayList<String> gradeNames = new ArrayList<>();
	/**
	 * Filled from the industry picker's "pId" and "postId" extras, defaulting to 0. They are
	 * always sent, so an unpicked industry goes out as "0".
	 */
	private int industryId, industryExtId;
	private String positionText;

	private GradeAdapter gradeAdapter;

	//已选图片路径
	private ArrayList<String> imagePaths = new ArrayList<>();
	//照片适配器
	private PhotoPickAdapter mAdapter;

	/**
	 * 质量压缩图片，直到不大于100kb
	 */
	public static Bitmap compressImage(Bitmap image) {
		// Encodes once at quality 100, then re-encodes at 90, 80, and so on while the output
		// exceeds 100 KB.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 90;
		// Integer division means anything under 101 KB stops the loop. For example, 300 KB at
		// quality 100 is retried at 90, 80, and further down, with the last attempt at quality 0,
		// after which options becomes -10 and the loop exits even if the size is still above the
		// limit.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;
		}
		// Returns a new Bitmap decoded from the final JPEG bytes, so the caller gets the quality
		// loss but the same pixel dimensions.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); // 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null); // 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 获取压缩后的图片
	 *
	 * @param srcPath
	 *            需要加载的图片Path
	 * @return 生成的图片
	 */
	public static Bitmap getimage(String srcPath) {
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight. The bitmap
		// it returns is not used.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 横图最大 720*480，竖图最大 480*720
		float hh = 480f;// 这里设置高度为480f
		float ww = 720f;// 这里设置宽度为720f
		// The box is chosen by orientation: landscape fits in 720x480, while portrait and square
		// fit in 480x720.
		if (w<= h) {
			ww = 480f;// 这里设置宽度为480f
			hh = 720f;// 这里设置高度为720f
		}

		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The sample size truncates the ratio of the long side to its limit. For example,
		// 3000x2000 gives (int)(3000/720)=4, 1080x1920 gives (int)(1920/720)=2, and 400x300 stays
		// 1. A ratio below 2 therefore means no subsampling.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w <= h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		Log.i("be=", "" + be);
		// Guards against a zero or negative value, for example when the bounds decode failed and
		// reported non-positive dimensions.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置采样率
		// The second decode actually loads the pixels at the chosen sample size before the quality
		// loop runs.
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap);

	}


	public void createAddressBook() {
		// Set before anything else so that a second tap going through submitApplication is refused
		// until a response or an error clears it.
		submitting = true;
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/apply/create");
        // Joins the ids, for example ["3","7"] gives "3,7" and ["3"] gives "3". The loop bound
        // uses gradeNames, which has the same size as gradeIds.
        if(gradeIds.size() == 1) {
            gradeText = gradeIds.get(0);
        } else if (gradeIds.size() > 1) {
            gradeText = "";
            for (int i = 0; i < gradeNames.size(); i++) {
                if (i==gradeIds.size()-1) {
                    gradeText = gradeText + gradeIds.get(i);
                } else {
                    gradeText = gradeText + gradeIds.get(i) + ",";
                }
            }
        }
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(memberId));
        params.put("grades", gradeText == null ? "" : gradeText);
		params.put("name", name == null ? "" : name);
		// Province and city are sent only after their pickers have returned a value. Position is
		// sent only when it is non-blank.
		if (province != null)
			params.put("province", String.valueOf(province));
		if (city != null)
			params.put("city", String.valueOf(city));
		if(StringUtils.isNotBlank(positionText)) {
		    params.put("position", positionText);
        }
		params.put("industry", industryId  + "");
		params.put("industryExt", industryExtId  + "");
		params.put("idcard", idcard == null ? "" : idcard);
		// Each photo is resized through getimage and written to the default pictures path, named
		// with a timestamp plus its index. Each file is attached as image1, image2, and so on, in
		// imagePaths order.
		for (int i = 0; i < imagePaths.size(); i++) {
			String fileName = ImageUtil.getDefaultPicturesPath()
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) +i + ".png";
			saveBitmapFile(getimage(imagePaths.get(i)), fileName);

			//压缩失败时上传原图
			File temp = new File(fileName);
			// A zero length means saveBitmapFile wrote nothing or could not create the file. In
			// that case the original file is uploaded and a warning toast is shown.
			if (temp.length() == 0) {
				params.putFile("image" + (i + 1), new File(imagePaths.get(i)));
				ToastUtil.showCenterToast(context,getString(R.string.teacher_withdraw_photo_warning));
			} else {
				params.putFile("image" + (i + 1), new File(fileName));
			}

		}

		// On success, code 0 flags the user info as updated, shows the server message, sets result
		// 1 and finishes. Any other code shows the message and re-enables submit. A parse
		// exception re-enables submit and shows the generic failure text.
		Request<String> request = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				submitting = false;
				try {
					JSONObject object = new JSONObject(response);
					Log.i(logTag, object.toString());
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (object.getInt("code") == 0) {
						CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
						Toast.makeText(context, object.getString("message"),
								Toast.LENGTH_SHORT).show();
						setResult(1);
						finish();
					} else {
						Toast.makeText(context, object.getString("message"),
								Toast.LENGTH_SHORT).show();
						submitButton.setEnabled(true);
					}

				} catch (Exception e) {
					submitButton.setEnabled(true);
					Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				submitting = false;
				Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				submitButton.setEnabled(true);
			}
		});
		// Uses a 60-second timeout, one retry and a backoff multiplier of 1.0, which allows the
		// multipart upload time to finish.
		request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(request);

	}

	//通过返回码判断是哪个选择页面返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode rather than requestCode. Each picker returns a code equal to
		// the "result" extra it was launched with (2 to 6, 8, 9, 11), and none of these collide
		// with RESULT_OK.
		switch (resultCode) {
			case 2:
				if(data == null) {
				    break;
                }
				phaseButton.setText(data.getExtras().getString("result"));
				// A new phase invalidates the previously chosen number, so that label is reset to
				// the "select" text.
				numberButton.setText(getString(R.string.member_select));
				phase = data.getExtras().getInt("phase");
				break;
			case 3:
				if(data.getExtras().getString("memberNumber")!=null){
					if(data.getExtras().getString("result")==null){
						break;
					}else{
						numberButton.setText(data.getExtras().getString("result")+"("+data.getExtras().getString("memberNumber")+")");
						number = data.getExtras().getInt("number");
					}
				}else {
					numberButton.setText(data.getExtras().getString("result"));
				}

				break;

			case 4:
				if(data == null) {
					break;
				}
				// Cities depend on the province, so choosing a province resets the city label. The
				// old city value stays in the field until a new city is picked.
				provinceButton.setText(data.getExtras().getString("result"));
				cityButton.setText(getString(R.string.member_select));
				province = data.getExtras().getInt("province");
				break;
			case 5:
				if(data == null) {
					break;
				}
				cityButton.setText(data.getExtras().getString("result"));
				city = data.getExtras().getInt("city");
				break;
			case 6:
				if(data == null) {
					break;
				}
				idcardButton.setText(data.getExtras().getString("result"));
				break;
			case 8:
				if(data == null) {
					break;
				}
				positionButton.setText(data.getExtras().getString("result"));
				// positionText is read back from the trimmed label rather than from the extra.
				positionText = positionButton.getText().toString().trim();
				break;
			case 9:
				if(data == null) {
					break;
				}
				nameButton.setText(data.getExtras().getString("result"));
				break;
            case 11:
                if (data == null) {
                    break;
                }
                // The industry editor returns its label and ids under different keys ("postName",
                // "pId", "postId") from the other pickers.
                industryButton.setText(data.getStringExtra("postName").toString());
				industryId = data.getIntExtra("pId", 0);
				industryExtId = data.getIntExtra("postId", 0);
				Log.i(logTag, industryId + "............." + industryExtId);
                break;
            default:
                break;
		}

		//相机拍照返回
		if (resultCode == RESULT_OK && requestCode == 800) {

			// The camera result has no data Intent to read. The path is rebuilt from the name the
			// adapter chose for the capture, plus ".jpg", in the default pictures path.
			String file_name = mAdapter.getImageName();
			//判断文件名不为空
			if (!TextUtils.isEmpty(file_name)) {
				Log.d("---图片--", file_name);
			} else {
				Log.d("---AB--", file_name);
			}

			String file = Uri.fromFile(new File(ImageUtil.getDefaultPicturesPath(), file_name + ".jpg")).getPath();
			Log.d("---AB--", file);
			imagePaths.add(file);
			CrashApplication.getInstance().checkedList.add(file);
			mAdapter.notifyDataSetChanged();
			Log.d("---相机所有图片--", imagePaths + "");
		}
		// The camera branch runs before this check because a camera return can carry null data.
		// The album branch below needs data to be non-null.
		if (data == null) return;
		if (resultCode == RESULT_OK && requestCode == 600) {
			//获取从相册编辑页传递过来的数据
			if (CrashApplication.getInstance().checkedList != null && !CrashApplication.getInstance().checkedList.isEmpty()) {
				// The album page edits the shared checkedList, so imagePaths is replaced wholesale
				// from it rather than appended to.
				imagePaths.clear();
				imagePaths.addAll(CrashApplication.getInstance().checkedList);//个人图片
				mAdapter.notifyDataSetChanged();
				Log.d("---相册AB--", CrashApplication.getInstance().checkedList + "");

			}
		}
		Log.d("---所有图片--", imagePaths + "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = CrashApplication.getInstance().getMemberId();
		memberId = id;
		setContentView(R.layout.member_apply);
		//传递上下文
		context = this;
		//绑定视图和点击事件
		bindViews();
		// Order matters here. context must be set before bindViews, because GradeAdapter receives
		// it. bindViews must run before bindClickListeners, which dereferences the button fields.
		bindClickListeners();

        // The grade list fills in asynchronously. Until it arrives the grade grid is empty and
        // submit is refused.
        fetchgradeJson();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the application-wide selection so the next screen that uses checkedList starts
		// with no photos.
		CrashApplication.getInstance().checkedList.clear();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onItemDelete(int position) {
		// Removes the same index from both lists to keep imagePaths and checkedList aligned
		// position by position.
		imagePaths.remove(position);
		CrashApplication.getInstance().checkedList.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts and stops the Countly analytics session with the activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 2 is handled here. Other codes go to the default implementation.
		if (requestCode != permissionRequestCode) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			permissionGranted = true;
		} else {
			// A denial, or an empty grantResults array, shows a non-cancellable dialog whose OK
			// button opens the system application settings.
			showPermissionDialog();
		}
	}

	public void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permisson_request));
		builder.setMessage(getString(R.string.permisson_intro));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


    /**
     * 获取年级列表
     */
	public void fetchgradeJson() {
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/apply/grade_list");
		// The anonymous AuthRequest subclass receives the grade-list response. Errors are only
		// printed, so the grid stays as it was.
		new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "apply_grade_list", false) {
			@Override
			public void onError(VolleyError error) {
					error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				try {
					// Unknown JSON properties are ignored, so extra server fields do not break the
					// mapping to Datadictionary.
					final ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject object = new JSONObject(response);
					if (object.getInt("code") == 0) {
						JSONObject jsonObject = object.getJSONObject("data");
						JSONArray array = jsonObject.getJSONArray("list");
						if (array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {
								Datadictionary dd= mapper.readValue(array
												.getJSONObject(i).toString(),
										Datadictionary.class);
								// Skips entries already present according to
								// Datadictionary.equals, so a repeated fetch does not duplicate
								// grades.
								if (!grades.contains(dd)) {
									grades.add(dd);
								}
							}

						}
                        // The adapter holds the same grades list object, so notifying it is enough
                        // to show the new items.
                        gradeAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showCenterToast(MemberApplyActivity.this.getApplicationContext(), object.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public void saveBitmapFile(Bitmap bitmap, String path) {
		// The stream is always JPEG at quality 100, whatever extension the path has.
		// try-with-resources closes it, and an IOException is only printed, which leaves an empty
		// or absent file for the caller to detect.
		File file = new File(path);
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setListViewHeightBasedOnChildren(GridView lv_photos) {
		// 获取GridView对应的Adapter
		Adapter listAdapter = lv_photos.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each item is inflated fresh and measured unconstrained, and all the heights are summed.
		// For example, three 100-px items give 300.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, lv_photos);
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lv_photos.getLayoutParams();
		// Adds the grid's current height once per gap between items. With three items and a height
		// of h, the total is 300 + 2h. The params must be MarginLayoutParams for the cast that
		// follows.
		params.height = (totalHeight + (lv_photos.getHeight() * (listAdapter.getCount() - 1)));
		((ViewGroup.MarginLayoutParams) params).setMargins(15, 15, 15, 15);
		lv_photos.setLayoutParams(params);
	}
	/**
	 * Each picker is launched with a request code equal to its "result" extra, which is also the
	 * resultCode that onActivityResult switches on. The list, phase, number, province and city
	 * buttons first require a network connection. The name, ID card, position and industry editors
	 * do not.
	 */
	public final void bindClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
					Intent intent = new Intent(MemberApplyActivity.this,MemberApplyListActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(),R.string.unsupport_network,Toast.LENGTH_SHORT).show();
				}
			}
		});

		nameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberApplyActivity.this,MemberApplyEditActivity.class);
				intent.putExtra("result",1);
				intent.putExtra("title", getString(R.string.redacte)+getString(R.string.member_name));
				startActivityForResult(intent,9);
			}
		});
		phaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
					Intent intent = new Intent(MemberApplyActivity.this,MemberApplyPhaseActivity.class);
					intent.putExtra("result",2);
					intent.putExtra("title",getString(R.string.choose)+getString(R.string.member_apply_order));
					startActivityForResult(intent,2);
				}else{
					Toast.makeText(getApplicationContext(),R.string.unsupport_network,Toast.LENGTH_SHORT).show();
				}
			}
		});
		numberButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					//期数按钮仍为默认文本时只提示，不打开期数选择
					String temp = phaseButton.getText().toString();
					// The number picker needs a chosen phase. While the phase label still shows
					// its default text, only a hint is shown.
					if (temp.equals(getString(R.string.photoview_title_pic_operation))) {
						Toast.makeText(getApplicationContext(), getString(R.string.member_apply_jieshu), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(MemberApplyActivity.this, MemberApplyPhaseActivity.class);
						intent.putExtra("phase", phase);
						intent.putExtra("result", 3);
						intent.putExtra("title", getString(R.string.member_apply_periods_select));
						startActivityForResult(intent, 3);
					}
				}else{
					Toast.makeText(getApplicationContext(),R.string.unsupport_network,Toast.LENGTH_SHORT).show();
				}
			}
		});

		provinceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
					Intent intent = new Intent(MemberApplyActivity.this,MemberApplyProvinceActivity.class);
					intent.putExtra("result",4);
					intent.putExtra("title",getString(R.string.choose)+getString(R.string.member_apply_province));
					startActivityForResult(intent,4);
				}else{
					Toast.makeText(getApplicationContext(),R.string.unsupport_network,Toast.LENGTH_SHORT).show();
				}
			}
		});

		cityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
					Log.i("TAG",provinceButton.getText().toString());
					String temp = provinceButton.getText().toString().trim();
					// Same rule as for the number picker: a city cannot be chosen until the
					// province label has changed from its default.
					if(temp.equals(getString(R.string.photoview_title_pic_operation))){
						Toast.makeText(getApplication(),getString(R.string.member_apply_province_select),Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent(MemberApplyActivity.this, MemberApplyProvinceActivity.class);
						intent.putExtra("result", 5);
						intent.putExtra("province", province);
						intent.putExtra("title", getString(R.string.member_apply_city_select));
						startActivityForResult(intent, 5);
					}
				}else{
					Toast.makeText(getApplicationContext(),R.string.unsupport_network,Toast.LENGTH_SHORT).show();
				}
			}
		});

		idcardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberApplyActivity.this, MemberApplyEditActivity.class);
				intent.putExtra("idcard", idcardButton.getText().toString().trim());
				intent.putExtra("result", 6);
				intent.putExtra("title", getString(R.string.member_idcard));
				startActivityForResult(intent, 6);
			}
		});

		positionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberApplyActivity.this, MemberApplyEditActivity.class);
				intent.putExtra("result", 8);
				intent.putExtra("title", "选择职务");
				startActivityForResult(intent, 8);
			}
		});

        industryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemberApplyActivity.this, EditIndustryActivity.class);
                // The industry editor receives its code under the key "form" instead of "result".
                intent.putExtra("form", 11);
                startActivityForResult(intent, 11);
            }
        });

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitApplication();
			}
		});
	}
	/**
	 * The grade adapter and the photo adapter both hold the activity's own lists, so later changes
	 * to grades and imagePaths show up after notifyDataSetChanged.
	 */
	public final void bindViews() {
		//绑定id
		backButton =  findViewById(R.id.address_app_back_ibt);
		listButton =  findViewById(R.id.address_app_list_ibt);
		nameButton =  findViewById(R.id.address_app_name_et);
		phaseButton =  findViewById(R.id.address_app_phase_bt);
		numberButton =  findViewById(R.id.address_app_number_bt);
		provinceButton =  findViewById(R.id.address_app_province_bt);
		cityButton =  findViewById(R.id.address_app_city_bt);
		idcardButton =  findViewById(R.id.address_app_idcard_et);
		industryButton =  findViewById(R.id.address_app_industry_bt);
		positionButton =  findViewById(R.id.address_app_position_bt);
        submitButton =  findViewById(R.id.address_app_submit_bt);
        gradeGridView =  findViewById(R.id.grade_gridview);
        gradeAdapter = new GradeAdapter(context, grades);
        gradeGridView.setAdapter(gradeAdapter);

		//照片选择
		photoGridView = findViewById(R.id.gridView);
		mAdapter = new PhotoPickAdapter(this, imagePaths, 60, 2);
		mAdapter.setOnItemDeleteListener(this);
		photoGridView.setAdapter(mAdapter);
		// Sets an application-wide checked count to 9 before the photo grid is sized.
		CrashApplication.getInstance().setDefault_checked_counts(9);
		photoGridView.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(photoGridView);
	}
	/**
	 * 校验并提交会员申请
	 */
	public void submitApplication() {
        if (gradeNames.size() == 0) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.member_grade_select), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
		if(nameButton.getText().toString().equals(getString(R.string.member_name1))) {
			Toast.makeText(getApplicationContext(), getString(R.string.member_nam), Toast.LENGTH_SHORT).show();
			return;
		}
		if(idcardButton.getText().toString().equals(getString(R.string.member_idcard_input))) {
			Toast.makeText(getApplicationContext(), getString(R.string.member_idcard1), Toast.LENGTH_SHORT).show();
			return;
		}

			// The progress dialog and the disabled button come before the submitting check. Their
			// reset happens in createAddressBook's callbacks.
			showDialg();


		name = nameButton.getText().toString().trim();
		idcard = idcardButton.getText().toString().trim();

		submitButton.setEnabled(false);
		//判断这个是为false才可以创建
		if (!submitting)
			createAddressBook();
		else {
			Toast.makeText(context, "申请正在提交，请勿重复操作", Toast.LENGTH_SHORT).show();
		}
	}

	public void showDialg() {
        // One ProgressDialog is reused across submissions, and nothing is shown once the activity
        // is finishing.
        if (!isFinishing()) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
            }

            progressDialog.setMessage(getString(R.string.input_submit));
            progressDialog.show();
        }
	}


   /**
    * Shows every fetched grade with a checked or unchecked icon. Tapping either the row or its
    * button toggles that grade in gradeNames and gradeIds.
    */
   public class GradeAdapter extends BaseAdapter {

        private ArrayList<Datadictionary> data;
        private Context context;

        public GradeAdapter(Context context, ArrayList<Datadictionary> list) {
            this.context = context;
            this.data = list;

        }
        @Override
        public int getCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            if (data == null) {
                return null;
            }
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled rows reuse their GradeViewHolder from the view tag, so findViewById runs
            // only once per inflated row.
            GradeAdapter.GradeViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.address_book_phone2, null);
                holder = new GradeAdapter.GradeViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.nameView = (Button) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (GradeAdapter.GradeViewHolder) convertView.getTag();
            }
            final Datadictionary item = data.get(position);

            // Selection is keyed by grade name, so the icon reflects whether this item's name is
            // in gradeNames.
            if(gradeNames.contains(item.getName())){
                Drawable drawable= getResources().getDrawable(R.drawable.choce_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nameView.setCompoundDrawables(drawable, null, null, null);
            }

            // Both views carry the row position as their tag, because the shared listener reads
            // the tag to find the item.
            holder.nameView.setTag(position);
            holder.container.setTag(position);
            holder.container.setOnClickListener(itemClickListener);
            holder.nameView.setOnClickListener(itemClickListener);
            holder.nameView.setText(item.getName());

            return convertView;
        }

        //点击切换年级的选中状态
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = (int) v.getTag();
                Log.e("TAG=position",""+position);
                switch (v.getId()) {
                    case R.id.name:
                    case R.id.relativeLayout:
                        // Uses the index of the name to remove the entries at the same index from
                        // both parallel lists. Adding appends to both, which keeps the lists
                        // aligned.
                        if(gradeNames.contains(data.get(position).getName())){
                            int i = gradeNames.indexOf(data.get(position).getName());
                            gradeNames.remove(i);
                            gradeIds.remove(i);
                        }  else {
                            gradeNames.add(data.get(position).getName());
                            gradeIds.add(data.get(position).getId());
                        }
						// Redraws the whole grid so every icon matches the updated selection.
						gradeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        public class GradeViewHolder {
            RelativeLayout container;
            Button nameView;
        }
    }


    // 照片
	public class PhotoGridAdapter extends BaseAdapter {
		//定义上下文变量 context
		private Context context;
		//图片路径集合
		private List<String> imagePaths;
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context, List<String> imagePaths) {
			this.context = context;
			this.imagePaths = imagePaths;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 得到总的Item数：如果没达到指定最大图片则最大图片数 +=1，表示要额外显示「添加按钮」
		 */
		@Override
		public int getCount() {
			// Adds one slot for the "add" tile unless the count would exceed 9. For example, 8
			// paths give 9 items with the tile, and 9 paths give 10, which becomes 9 with no tile.
			int count = imagePaths == null ? 1 : imagePaths.size() + 1;
			if (count > 9) {
				count = imagePaths.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The slot just past the last path is the "add" tile. Every other position decodes its
			// file at full size.
			final int lastPosition = imagePaths.size();

			// Inflates a new view on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
			ImageView photoIv = (ImageView) convertView.findViewById(R.id.pic_iv);
			/**
			 * 如果属于最后一个item
			 */
			if (position == lastPosition) {
				//设置添加照片的图片
				photoIv.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				//显示已选的图片
				photoIv.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
			}
			return convertView;
		}
	}
}
