/*
 * Shows a course detail screen for the activity id and sign-in barcode passed in the launching
 * intent, and lets the user enroll, sign in or open a course group. onCreate finds the views,
 * wires the buttons and requests the detail from the server; the success callback fills the text
 * views, stores the parsed Course in a field that the enrollment and cover helpers read, and then
 * loads the cover image. The cover is cached in a local image folder under the last path segment
 * of its URL, and is downloaded by a background task when no usable copy exists, then scaled to
 * the screen width. Enrolling runs a chain of server checks (certification, then the member's own
 * contact record) before it opens an options popup or the enrollment screen. A WeChat
 * authorization path passes results from a platform listener through a main-thread handler into a
 * bind request.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.AppConfig;
import app.common.ImageRecycler;

import app.enums.LoginType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCodeActivity extends Activity{
	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the live screen and is null once
	 * that screen is destroyed.
	 */
	public static ActivityCodeActivity instance;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * Shared image loader, used only as a fallback when the background cover download cannot be
	 * started.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private  ImageLoadingListener imageCache = new FadeInDisplayListener();//加载图片
	private Button addGroupButton,enrollButton,wxCommitButton,wxCancelButton,signButton;
	private ImageView coverView;
	/**
	 * Created on the first showDialogEnroll call and reused; its content view is replaced on every
	 * call.
	 */
	private PopupWindow enrollPopup = null;
	private LayoutInflater layoutInflater;
	private TextView titleView,dateView,cityView,teacherView;;
	/**
	 * Screen size is read once in onCreate and sizes the enrollment popup to fill the screen;
	 * activityId defaults to 0 when the intent has no extra.
	 */
	private int screenWidth,screenHeight,activityId;
	private int memberId;
	private LinearLayout rootLayout,detailLayout;
	private ProgressBar progressBar;
	private ImageButton backButton;
	/**
	 * Assigned only when the detail request succeeds; showDialogEnroll and the cover helpers
	 * dereference it, so they must not run before that response arrives.
	 */
	private Course course;
	/**
	 * True after fetchContactMyself gets code 0; while true, the enroll button opens enrollment
	 * directly and skips the server checks; any failure in that chain resets it to false.
	 */
	private boolean bindPending;
	private AlertDialog wxDialog;
	/**
	 * Taken from the launching intent and sent unchanged as the content field of the sign-in
	 * request.
	 */
	private String signBarcode;
	private View wxDialogView;
	/**
	 * Cover caching state: the download writes through these streams into coverFile, and coverFile
	 * is recomputed both in loadActivityDetail and in downloadCoverBitmap.
	 */
	private InputStream coverInputStream;
	private FileOutputStream coverOutputStream;
	private File coverFile;
	/**
	 * Views are found before bindEvents because the listeners attach to them, and the detail
	 * request runs last so its callback finds every view ready.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_code);
		StatusBarHelper.setStatusBar(this, true);
		// context and instance are set before any request starts, because every request callback
		// and dialog below uses context.
		context = this;
		instance = this;
		layoutInflater = LayoutInflater.from(this);
		memberId = CrashApplication.getInstance().getMemberId();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		activityId = intent.getIntExtra("activityId",0);
		signBarcode = intent.getStringExtra("signBarcode");
		Log.i("onCreate activityId",String.valueOf(activityId));
		Log.i("onCreate barcode ",signBarcode);
		initView();
		bindEvents();

		//本地创建
		File file = new File("/sdcard/mima96/images/");
		// Makes sure the cover cache folder exists before any download tries to write a file into
		// it.
		if(!file.exists()){
			file.mkdirs();
		}
		//获取课程详情
		loadActivityDetail(activityId);

	}

	public  void initView(){
		// Looks up every view the screen uses; this must run before bindEvents, or the listener
		// setup would dereference null buttons.
		detailLayout = (LinearLayout)findViewById(R.id.activity_detail_ll);
		// rootLayout is the anchor view when the enrollment popup is shown at the center of the
		// screen.
		rootLayout = (LinearLayout)findViewById(R.id.activity_detail_ll);
		backButton = (ImageButton)findViewById(R.id.backBtn);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		coverView = (ImageView)findViewById(R.id.course_photo);
		titleView = (TextView)findViewById(R.id.course_title);
		dateView = (TextView)findViewById(R.id.course_date);
		cityView = (TextView)findViewById(R.id.course_city);
		teacherView = (TextView)findViewById(R.id.course_teacher);
		enrollButton = (Button)findViewById(R.id.enroll_btn);
		signButton = (Button) findViewById(R.id.sign_btn);
		addGroupButton = (Button)findViewById(R.id.addgroup_btn);

	}

	//微信登录流程判断
	private void loginByWx(){
		Log.i("login_loginByWx", "loginByWx");
		// Attaches platformListener so authorization results reach resultHandler, then asks
		// asynchronously whether the WeChat client is usable: if not, only a toast appears; if so,
		// authorizeWeixin starts authorization.
		Platform plat = (Platform) ShareSDK.getPlatform(Wechat.NAME);
		plat.setPlatformActionListener(platformListener);
		plat.SSOSetting(false);
		plat.isClientValid(new ShareSDKCallback<Boolean>() {
			@Override
			public void onCallback(Boolean isValid) {
				if (!isValid) {
					Toast.makeText(context, context.getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
				} else {
					authorizeWeixin(plat);
				}
			}
		});
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on the main thread; platformListener forwards its callbacks here so that
	 * the toasts and the bind request run there. what 1 is success, 2 is error and 3 is cancel.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			    case 1:
                    Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
                    // msg.obj carries the authorized platform, whose stored data supplies every
                    // parameter of the bind request.
                    Platform plat = (Platform) msg.obj;
                    PlatformDb platDB = plat.getDb();//获取数平台数据DB
                    Log.i("platDB", platDB.toString());
                    bindWechatAccount(plat);
                    break;
    			case 2:
                    Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
                    break;
    			case 3:
                    Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                    break;
			}
		}
	};

	/**
	 * Each callback wraps the platform in a Message with its result code and hands it to
	 * resultHandler instead of touching the UI directly.
	 */
	private PlatformActionListener platformListener = new PlatformActionListener() {
		public void onCancel(Platform plat, int action) {
			Log.i("status:", "onCancel");
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = plat;
			resultHandler.sendMessage(msg);
		}

		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Log.i("status:", "onComplete");
			Log.i("platform:", plat.getName());
			// Prints every key and value the platform returned, for debugging only.
			for (Map.Entry<String, Object> map : res.entrySet()) {
				Object key = map.getKey();
				Object val = map.getValue();
				System.out.println(key + "： " + val);
			}
			if (action == 8) {
				PlatformDb platDb = plat.getDb();//获取数平台数据DB
				//通过DB获取各种数据
				platDb.getToken();
				platDb.getUserGender();
				platDb.getUserIcon();
				platDb.getUserId();
				platDb.getUserName();
			}
			// The success message is sent whatever the action value is.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = plat;
			resultHandler.sendMessage(msg);
		}

		public void onError(Platform plat, int action, Throwable t) {
			Log.i("status:", "onError");
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = plat;
			resultHandler.sendMessage(msg);
			// The error is printed after the failure message is queued, so the user still sees a
			// toast.
			t.printStackTrace();
		}
	};
      //签到
	 public void signCourse() {

				try {
	
					// The request carries the current uid and the barcode from the intent;
					// whatever code comes back, the server's message is shown as a toast.
					Map<String, String> map    = new HashMap<String, String>();
					map.put("user_id", ""+CrashApplication.getInstance().getUid());
					map.put("content", signBarcode);
					Log.i("barcode",""+map);
					String urlString = UrlBuilder
							.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/scan/barcode");
					new AuthRequest(context, Request.Method.POST, urlString, "", map, "", false) {
	
						@Override
						public void onError(VolleyError error) {
	
							error.printStackTrace();
							Toast.makeText(context,getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
	
						}
	
						@Override
						public void onSuccess(String response) {
	
							try {
								ObjectMapper mapper = new ObjectMapper();
								mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
								JSONObject result = new JSONObject(response);
								int code = result.getInt("code");
								Toast.makeText(context, result.getString("message"),
										Toast.LENGTH_SHORT).show();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	//课程分组
	private void openActivityGroup(){

		// The query carries the member id and the current activity id.
		String urlStr = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/barcode/actGroup?userId="+ CrashApplication.getInstance().getMemberId() + "&actId=" + activityId);

		Log.i("url===", urlStr);
		new AuthRequest(context, Request.Method.GET, urlStr, "", false) {

			@Override
			public void onError(VolleyError error) {

				error.printStackTrace();

			}

			@Override
			public void onSuccess(String response) {
				Log.i("result",response);
				try {

					JSONObject result = new JSONObject(response);

					int flag = result.getInt("code");
					// Code 0 means the member already has a group for this activity, so the group
					// detail opens with its groupNo; any other code opens the screen that creates
					// a group. Request errors are only printed, with no feedback on screen.
					if(flag == 0){
						JSONObject datas = result.getJSONObject("data");

						JSONObject group = datas.getJSONObject("group");
						Intent intent = new Intent(context, ActivityGroupDetailActivity.class);
						//分组编号
						intent.putExtra("groupNo", group.getString("groupNo"));
						intent.putExtra("activityId",activityId);
						context.startActivity(intent);
					}else{

						//新建分组
						Intent intent = new Intent(context, ActivityGroupAddActivity.class);
						intent.putExtra("activityId",activityId);
						startActivity(intent);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public void bindEvents() {

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the screen was launched from the splash screen (the extra equals the
				// literal), the main screen is started before finishing, so the user lands there
				// rather than leaving the app.
				if("splashactivity".equals(getIntent().getStringExtra("splashactivity"))){
					Intent intent = new Intent(context,MainActivityV9.class);
					startActivity(intent);
				}
				finish();
			}
		});

		enrollButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guests get a warning toast and the WeChat login screen, and nothing else
				// happens.
				if (CrashApplication.isGuester()) {
					Toast.makeText(context,getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, V9LoginByWxActivity.class);
					startActivity(intent);
					return;
				}
				// A pending bind means an earlier contact fetch succeeded, so the certification
				// checks are skipped.
				if (bindPending){
					showDialogEnroll();
					return;
				}else {
					checkCertification();
				}
			}
		});

		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               signCourse();
			}
		});

		addGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivityGroup();
			}
		});


	}

	private void authorizeWeixin(Platform plat){
		Log.i("login_authorize", plat.getName());
		// Any existing valid authorization is removed first so that showUser asks for a fresh one;
		// the result arrives later through platformListener.
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
		}
		plat.showUser(null);
		// Set once authorization has been started.
		weixinBound = true;
		AppConfig.sessionValueB = "binding";
		CrashApplication.getInstance().isFinish("bind_weixin");
	}

	private void checkCertification() {
		//显示认证提示框
		showDialg("正在进行身份验证");
		String urlString = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
		Log.i("url=",urlString);
		new AuthRequest(context,Request.Method.GET ,urlString,"certification_status",false){

			@Override
			public void onError(VolleyError error) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					// With code 0, a certified member with a validated mobile goes on to
					// fetchContactMyself. A certified member without one opens phone check with
					// request 1 and a Member holding the uid and an empty phone. An uncertified
					// member opens the member apply screen with request 2. Any non-zero code just
					// shows the server message.
					if (code == 0){
						JSONObject data = result.getJSONObject("data");
							Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
							if(data.getBoolean("isCertification")){
								if (data.getBoolean("isMobileValidate")) {
									fetchContactMyself();
								} else {
									Member me = new Member();
									me.setId(CrashApplication.getInstance().getUid());
									me.setMobilephone("");
									Intent intent = new Intent(context, V9PhoneCheckActivity.class);
									intent.putExtra("member",me);
									intent.putExtra("from",1);
									intent.putExtra("title", "手机验证");
									startActivityForResult(intent, 1);
								}

							}else{
								Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
								intent.putExtra("from", 2);
								// onActivityResult runs this check again when a started screen
								// returns result code 2.
								startActivityForResult(intent,2);
							}
					}else{
						Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// A parse failure, such as a missing boolean field, clears bindPending.
					bindPending = false;
					e.printStackTrace();
				}
			}
		};
	}

	private void fetchContactMyself() {
		//显示认证提示框
		showDialg("正在获取身份信息");
		String urlString = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
		Log.i("url=", urlString);
		new AuthRequest(context, Request.Method.GET, urlString, "contact_myself", false) {

			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					// Code 0 marks bindPending, so later enroll taps skip the checks, and opens
					// the enrollment choice at once; any other code or a parse failure clears it.
					if (code == 0){
						bindPending = true;
						showDialogEnroll();
					}else{
						bindPending = false;
					}
				} catch (Exception e) {
					bindPending = false;
					e.printStackTrace();
				}
			}
		};
	}


	public void showDialg(String msg) {
		// A single ProgressDialog is created on first use and reused; later calls only change its
		// message and show it again.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void showDialogEnroll() {
		// A flag counts only when it is non-null and true. Any true flag among volunteer, go-home
		// and review shows the full-screen options popup; with none true, the member is sent
		// straight to enrollment as a new student (enroll_type 0).
		if(course.getIsVolunteer()!=null&&course.getIsVolunteer()||course.getIsGohome()!=null&&course.getIsGohome()||course.getIsReview()!=null&&course.getIsReview()){
			if (this.enrollPopup == null){
			    this.enrollPopup = new PopupWindow(context);
			}
			// A fresh content view is inflated on every call, so the listeners below bind to the
			// views that are actually shown.
			View contentView = this.layoutInflater.inflate(R.layout.activity_enroll_popupwin, null);
			this.enrollPopup.setContentView(contentView);
			final ViewFlipper viewFlipper = (ViewFlipper)contentView.findViewById(R.id.viewFlipper);
			this.enrollPopup.setAnimationStyle(R.anim.popup_down_in);
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fading_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fading_out));
			// The flipper waits 60000 ms, one minute, between children.
			viewFlipper.setFlipInterval(60000);
			this.enrollPopup.setFocusable(true);
			this.enrollPopup.setWidth(this.screenWidth);
			this.enrollPopup.setHeight(this.screenHeight);
			this.enrollPopup.showAtLocation(this.rootLayout, Gravity.CENTER, 0, 0);
			// button2 (review), button4 (go home) and button3 (volunteer) are visible only when
			// their own flag is true; button1 (new student) and button5 (close) stay visible.
			if ((course.getIsReview()==null)||!course.getIsReview()){
			    viewFlipper.findViewById(R.id.button2).setVisibility(View.GONE);
			}else{
				viewFlipper.findViewById(R.id.button2).setVisibility(View.VISIBLE);
			}
			if ((course.getIsGohome()==null)||!course.getIsGohome()){
				viewFlipper.findViewById(R.id.button4).setVisibility(View.GONE);
			}else{
				viewFlipper.findViewById(R.id.button4).setVisibility(View.VISIBLE);
			}
			if ((course.getIsVolunteer()==null)||!course.getIsVolunteer()){
				viewFlipper.findViewById(R.id.button3).setVisibility(View.GONE);
			}else{
				viewFlipper.findViewById(R.id.button3).setVisibility(View.VISIBLE);
			}
			// Each option records a COURSE_TO_APPLY analytics event tagged with its type, then
			// opens enrollment with its enroll_type: new 0, review 5, volunteer 6, go home 1.
			viewFlipper.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("type", "new");
					Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map, 1);
					Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
					intent.putExtra("activity", course);
					intent.putExtra("enroll_type", 0);
					intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
					startActivity(intent);
				}
			});
			viewFlipper.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("type", "review");
					Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map, 1);
					Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
					intent.putExtra("activity", course);
					intent.putExtra("enroll_type", 5);
					intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_old));
					startActivity(intent);
				}
			});
			viewFlipper.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("type", "volunteer");
					Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map, 1);
					// A non-numeric volunteerEnroll counts as 0. 1 opens enrollment, 2 shows the
					// full message, and any other number shows the not-started message.
					int flag;
					// parseInt(null) also throws NumberFormatException, so a missing value lands
					// on 0 as well. Example: "2" gives the full message, while "3" or null gives
					// the not-started message.
					try {
						flag = Integer.parseInt(course.getVolunteerEnroll());
					} catch (NumberFormatException e) {
						flag = 0;
					}
					if(flag == 1){
						Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
						intent.putExtra("activity", course);
						intent.putExtra("enroll_type", 6);
						intent.putExtra("nav_title", getString(R.string.activity_detail_apply_volunteer));
						startActivity(intent);
					}else{
						String message = getString(R.string.detail_no_start);
						if(flag == 2) {
							message = getString(R.string.detail_full);
						}
						ToastUtil.showCenterToast(context, message);
					}

				}
			});
			viewFlipper.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String,Object> map = new HashMap<>();
					map.put("appVersion", "Android" + CrashApplication.version);
					map.put("appPlat", "Android");
					map.put("type", "gohome");
					Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map, 1);
					Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
					intent.putExtra("activity", course);
					intent.putExtra("enroll_type", 1);
					intent.putExtra("nav_title", getString(R.string.enroll_home));
					startActivity(intent);
				}
			});
			viewFlipper.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only this button dismisses the popup; the enrollment buttons leave it open
					// behind the screen they start.
					enrollPopup.dismiss();
				}
			});
			// Flipping starts only after every listener is set.
			viewFlipper.startFlipping();
		}else{
			// No option flag is set, so the popup is skipped.
			Intent intent = new Intent(context, V10ActivityEnrollActivity.class);
			intent.putExtra("activity", course);
			intent.putExtra("enroll_type", 0);
			intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
			startActivity(intent);
		}
	}



	/**
	 * Set to true by authorizeWeixin.
	 */
	private boolean weixinBound = false;
	public void showWxBindDialog() {
		// A fresh dialog view is inflated on every call. Commit starts the WeChat login and closes
		// the dialog only when a network is available, and otherwise shows a toast; cancel just
		// closes it.
		wxDialogView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog,null);
		wxCommitButton = (Button) wxDialogView.findViewById(R.id.btn_commit);
		wxCancelButton = (Button) wxDialogView.findViewById(R.id.btn_cancel);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		wxCommitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Log.i("loginByWx", "loginByWx");
					loginByWx();
					if (wxDialog.isShowing()) {
						wxDialog.dismiss();
					}
				}else{
					Toast.makeText(context,getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		wxCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wxDialog.dismiss();
			}
		});
		builder.setView(wxDialogView);
		wxDialog = builder.create();
		// The dialog cannot be dismissed with back or an outside tap, so the user has to pick one
		// of the two buttons.
		wxDialog.setCancelable(false);
		// The dialog is shown only while the app is in the foreground and this activity is not
		// finishing, so it never attaches to a window that is going away.
		if(CrashApplication.isForeground(this) && !isFinishing() && !wxDialog.isShowing()) {
			wxDialog.show();
		}
	}
	

	public void bindWechatAccount(Platform plat) {
		showDialg(getString(R.string.login_loading));
		String urlString = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/uc/member/bind/binding");
		Map<String,String> map = new HashMap<>();
		// The platform user id is sent as identifier for every platform, and also as openid when
		// the platform is WeChat.
		String openId = plat.getDb().getUserId();
		map.put("user_id",""+CrashApplication.getInstance().getUid());
		map.put("nickname",plat.getDb().getUserName());
		map.put("headimgurl",plat.getDb().getUserIcon());
		try{
			// Gender comes from the platform data exported as JSON; a missing or null gender
			// leaves sex out, and a parse failure is printed while the request goes on.
			JSONObject dbJson = new JSONObject(plat.getDb().exportData());
			if (!dbJson.isNull("gender")) {
				map.put("sex",dbJson.getString("gender"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// login_type is chosen by the platform name; a platform other than these three sends no
		// login_type.
		if(Facebook.NAME.equals(plat.getDb().getPlatformNname())){
			map.put("login_type",LoginType.FACEBOOK.getCode());
		}else if(Line.NAME.equals(plat.getDb().getPlatformNname())){
			map.put("login_type",LoginType.LINE.getCode());
		}else if(Wechat.NAME.equals(plat.getDb().getPlatformNname())){
			map.put("login_type",LoginType.WEIXIN.getCode());
			map.put("openid",openId);
		}
		map.put("identifier",openId);
		map.put("credential",plat.getDb().getToken());
		Log.i("login_params",map.keySet().toString());
		new AuthRequest(context,  Request.Method.POST,urlString, "login_weixin", map,"",false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}

			}

			@Override
			public void onSuccess(String response) {

				Log.i("log_TAG",response);
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {

					JSONObject result = new JSONObject(response);
					int flag = result.getInt("code");
					// Both branches show the server message, so success and failure look alike
					// apart from its text.
					if(flag == 0){
						Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
					}


				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	;
	}
	private Bitmap buildLocalCoverBitmap(){

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//屏幕宽度
		int width = wm.getDefaultDisplay().getWidth();
		// The cached file name is everything after the last slash of the cover path, so
		// "a/b/cover.jpg" gives "cover.jpg"; with no slash, lastIndexOf returns -1 and the whole
		// path is used.
		int i=course.getCoverPath().lastIndexOf("/");
		String path="/sdcard/mima96/images/"+course.getCoverPath().substring(i+1);
		//加载图片
		Bitmap bmp = BitmapFactory.decodeFile(path);
		int imgwidth = bmp.getWidth();
		int imgheight = bmp.getHeight();
		// 缩放比例 = 屏幕宽 ／ 图片宽
		float scal = (float)width / imgwidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scal, scal);
//		图片等比缩放
		Bitmap bitmap_mirro = Bitmap.createBitmap(bmp, 0, 0, imgwidth, imgheight, matrix, true);

		return bitmap_mirro;
	}

	private Bitmap buildPlaceholderBitmap(){
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//屏幕宽度
		int width = wm.getDefaultDisplay().getWidth();
		// Same width scaling as the local cover, applied to the bundled placeholder; CoverLoadTask
		// uses it when the download yields nothing or scaling fails.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
		int imgwidth = bmp.getWidth();
		int imgheight = bmp.getHeight();
		// 缩放比例 = 屏幕宽 ／ 图片宽
		float scal = (float)width / imgwidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scal, scal);
//		图片等比缩放
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, imgwidth, imgheight, matrix, true);
		return bitmap;
	}

	private void loadActivityDetail(int activityId) {
		// The detail path carries the member id and then the activity id.
		String urlString = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/a2i/activity/detail/get/"+memberId+"/"+activityId);
		Log.i("url=",urlString);
		new AuthRequest(context, Request.Method.GET, urlString, "activity_detail",false) {

			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				// On a request error only the progress bar is hidden; the text stays empty and
				// course stays null.
				progressBar.setVisibility(View.GONE);
			}
			public void onSuccess(String response) {


				Log.i("getCourseDetail",response);
				try {
					JSONObject result = new JSONObject(response);
					progressBar.setVisibility(View.GONE);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// optJSONObject yields null instead of throwing when data is absent; a
					// non-zero code then only shows the server message.
					JSONObject data = result.optJSONObject("data");
					int code = result.getInt("code");
					if(code == 0){
						JSONObject courseJson = data.getJSONObject("act");
						// The mapper is set not to fail on unknown properties, so extra server
						// fields do not break parsing into Course.
						course = objectMapper.readValue(courseJson.toString(),Course.class);
						titleView.setText(course.getTitle());
						dateView.setText(course.getDateBetween());
						cityView.setText(course.getCityName());
						teacherView.setText(course.getTeacher());

						//加载图片
						int i=course.getCoverPath().lastIndexOf("/");
						String fileNamestr=course.getCoverPath().substring(i+1);
						coverFile=new File("/sdcard/mima96/images/"+fileNamestr);
						Log.i("TEM",coverFile.getAbsolutePath());
						if(!coverFile.exists()){
							try {
								new CoverLoadTask().execute(course.getCoverPath());
								return;
							}catch (Exception e){
								e.printStackTrace();
								imageLoader.displayImage(course.getCoverPath(), coverView, displayOptions, imageCache);
								return;
							}
						}else {
							if(coverFile.length()>0){
								try {
									coverView.setImageBitmap(buildLocalCoverBitmap());
									return;
								}catch (Exception e){
									try {
										new CoverLoadTask().execute(course.getCoverPath());
										return;
									}catch (Exception ee){
										ee.printStackTrace();
										imageLoader.displayImage(course.getCoverPath(), coverView, displayOptions, imageCache);
										return;
									}
								}

							}else{
								try {
									new CoverLoadTask().execute(course.getCoverPath());
									return;
								}catch (Exception e){
									e.printStackTrace();
									imageLoader.displayImage(course.getCoverPath(), coverView, displayOptions, imageCache);
									return;
								}
							}
						}


					}else{
						Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e ) {
					// Any parse or view failure also hides the progress bar, so it never spins
					// forever.
					progressBar.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}
		};
	}

	public class CoverLoadTask extends AsyncTask<String, Void, Bitmap>{
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = downloadCoverBitmap(params[0]);
			return bitmap;
		}

		/**等比缩放位图*/
		@Override
		protected void onPostExecute(Bitmap result) {
			try {
				// A null result (failed download or decode) shows the scaled placeholder; any
				// exception while scaling also falls back to it.
				if (result == null) {
					coverView.setImageBitmap(buildPlaceholderBitmap());
				} else {
					WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					//屏幕宽度
					int width = wm.getDefaultDisplay().getWidth();
					int imgwidth = result.getWidth();
					int imgheight = result.getHeight();
					// 缩放比例 = 屏幕宽 ／ 图片宽
					float scal = (float)width / imgwidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scal, scal);
//		图片等比缩放
					Bitmap bitmap = Bitmap.createBitmap(result, 0, 0, imgwidth, imgheight, matrix, true);
					coverView.setImageBitmap(bitmap);
				}
			}catch (Exception e){
				coverView.setImageBitmap(buildPlaceholderBitmap());
				e.printStackTrace();
			}

		}
	}

	private Bitmap downloadCoverBitmap(String url){
		// The cached file name comes from the course cover path, not from the url argument; every
		// call in this class passes that same path.
		int i=course.getCoverPath().lastIndexOf("/");
		String fileNamestr=course.getCoverPath().substring(i+1);
		File file=new File("/sdcard/mima96/images/");
		if(!file.exists()){
			file.mkdirs();
		}
		coverFile=new File("/sdcard/mima96/images/"+fileNamestr);
		if(coverFile.exists()){
		}
		Bitmap bitmap = null;
		try {
			// The path is turned into a full URL with UrlBuilder.backendUrl before it is opened.
			URL u = new URL(UrlBuilder.backendUrl(url));
			InputStream decodeStream = u.openStream();
			try {
				// If decodeStream returns null, createBitmap throws, the catch below runs and the
				// method returns null.
				bitmap = Bitmap.createBitmap(BitmapFactory
						.decodeStream(decodeStream));
			} finally {
				decodeStream.close();
			}
			// A second connection to the same URL copies the raw bytes into coverFile in 1024-byte
			// chunks, so the next visit can decode the local copy.
			coverInputStream = new URL(UrlBuilder.backendUrl(url)).openStream();
			coverOutputStream = new FileOutputStream(coverFile);
			byte[] buffer=new byte[1024];
			int count=0;
			while(true){
				count=coverInputStream.read(buffer);
				// read returns -1 at end of stream, which ends the copy.
				if(count==-1){
					break;
				}
				coverOutputStream.write(buffer,0,count);
				coverOutputStream.flush();
			}
		} catch (Exception e) {
			// Failures are only printed; the method returns whatever bitmap the first step
			// produced, or null.
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failing close of one still lets the other
			// close.
			try { if (coverOutputStream != null) coverOutputStream.close(); } catch (Exception ce) { ce.printStackTrace(); }
			try { if (coverInputStream != null) coverInputStream.close(); } catch (Exception ce) { ce.printStackTrace(); }
		}
		return bitmap;
	}
	
	@Override
	public void onDestroy() {
		// Clears the static reference and hands coverView to ImageRecycler when the screen is
		// destroyed.
		super.onDestroy();
		if(instance != null){
			instance = null;
		}
		ImageRecycler.recycle(coverView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check makes a held back key act only once; the splash case opens the
		// main screen before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if("splashactivity".equals(getIntent().getStringExtra("splashactivity"))){
				Intent intent = new Intent(context,MainActivityV9.class);
				startActivity(intent);
				finish();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so any started screen that returns 2, from phone check or
		// member apply, triggers the certification check again; every other result is ignored.
		switch (resultCode) {
			case 2:
				checkCertification();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session starts here and stops in onStop, so it follows the screen's
		// visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with onStart so each session start has a matching stop.
		Countly.sharedInstance().onStop();
	}

}
