/*
 * Lets the signed-in member view and edit their profile: it loads the profile from the server,
 * fills the screen, and saves each change by posting a partial Member that carries only the id and
 * the changed values. Most rows open another screen with startActivityForResult, and
 * onActivityResult chooses what to do from the result code that screen returns. Every successful
 * save calls getServerUser again, so the screen always shows what the server holds after a write.
 * The shared field member is the last profile loaded, and the save and back handlers compare the
 * edit boxes against it. Once the save logic sets needsRefresh to 1, the next reload or failed
 * request closes the screen with result 1. WeChat binding runs through ShareSDK:
 * requestWechatAuth, then platformListener, then messageHandler on the main thread, then
 * bindWechatAccount.
 */
package net.syrivik.mima96.activity.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppConfig;
import app.enums.LoginType;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.SelectCameraActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.activity.EditIndustryActivity;
import net.syrivik.mima96.activity.EditProvinceActivity;
import net.syrivik.mima96.activity.login.V9PhoneChangeOldActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;

/**
 * 用户信息编辑页
 */
public class V9MyInfoEditActivity extends Activity {

	/**
	 * Runtime-permission request code sent by the photo-row click; onRequestPermissionsResult
	 * opens the photo picker when it sees this code with a single granted result.
	 */
	public static final int PERMISSION_REQUEST_CAMERA = 0;
	/**
	 * Checked in onRequestPermissionsResult, where a grant opens the photo picker and a denial
	 * shows a toast; grantResults[0] is read there without a length check.
	 */
	public static final int PERMISSION_REQUEST_CODE = 111;
	/**
	 * Title-bar button whose click runs the same compare-and-save logic as the back key.
	 */
	public ImageButton menuButton;

	public RelativeLayout photoLayout;
	public RelativeLayout nicknameLayout;
	public RelativeLayout emailLayout;
	public RelativeLayout idcardLayout;
	public RelativeLayout companyLayout;

	public RelativeLayout positionLayout;
	public RelativeLayout birthdayLayout;
	public RelativeLayout phoneLayout;
	public RelativeLayout wechatLayout;
	public RelativeLayout genderLayout;
	public RelativeLayout provinceLayout;
	public RelativeLayout industryLayout;

	public RelativeLayout panelLayout14;
	public RelativeLayout panelLayout15;
	
	public ImageView photoView;
	public ImageView arrowImage;

	public TextView useridText;
	public TextView usernameText;
	public TextView realNameText;
	public TextView idcardText;
	public TextView manText;
	public TextView womanText;
	public TextView birthdayText;
	public TextView phoneText;
	public TextView wxText;
	public TextView unbindTextOne;
	public TextView unbindTextTwo;

	public TextView cityText;
	public TextView industryText;
	/**
	 * Last profile parsed by getServerUser; null until the first successful load. The click
	 * handlers read its id and compare the edit boxes against its values.
	 */
	public Member member;

	public Context context;
	public EditText emailEdit;
	public EditText nicknameEdit;
	public EditText companyEdit;
	public EditText positionEdit;
	public ScrollView scrollView;
	public ProgressBar progressBar;

	/**
	 * Set by getServerUser from the loaded gender; the gender click handlers repaint the icons but
	 * do not update it.
	 */
	public boolean isMale;
	/**
	 * Request codes for image selection; SELECT_CAMER is the request code openCamera passes to the
	 * camera intent.
	 */
	public static final int SELECT_PICTURE = 1;
	public static final int SELECT_CAMER = 0;
	/**
	 * Holds 1007 and is shadowed by the requestCode parameter of onActivityResult and
	 * onRequestPermissionsResult, so those methods never read it.
	 */
	public final int requestCode = 1007;
	/**
	 * Compared in onRequestPermissionsResult as another permission request code that leads to the
	 * photo picker.
	 */
	public int pickPhotoRequest = 1;

	/**
	 * Filled by openCamera. photoDirPath starts as a directory path and ends as a full .jpg file
	 * path, while cameraFilePath and cameraUri point at the file the camera writes.
	 */
	public String photoDirPath;
	public File photoDirFile;
	public Uri cameraUri;
	public String cameraFilePath;
	public boolean photoSelected;

	public IWXAPI wxApi;
	/**
	 * Created lazily by showDialg and reused across binds; the bind callbacks dismiss it only
	 * while it is showing.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Avatar options for Universal Image Loader: a loading drawable while fetching, the camera
	 * placeholder for an empty or failed URL, and both memory and disk caching.
	 */
	public DisplayImageOptions displayOptions;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Only ever assigned 1, by the menu and back handlers, so after the first save attempt every
	 * later completion of getServerUser, and every failed update, finishes the screen.
	 */
	public int needsRefresh = 0;// 为1时，请求完成后关闭页面

	/**
	 * Order matters: views must be bound before listeners are attached and before getServerUser's
	 * callbacks touch progressBar and the text views. context must be set before the first request
	 * is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_my_info_edit);
		StatusBarHelper.setStatusBar(this, true);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Image options must exist before getServerUser loads the avatar with them.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.camera1)
				.showImageOnFail(R.drawable.camera1).cacheInMemory(true).cacheOnDisc(true)
				.build();

		// context is handed to every AuthRequest and toast below, so it is set before the first
		// network call.
		context = this;

		bindViews();

		bindClickListeners();

		// First profile load; the progress bar stays up until this returns, and the scroll view
		// appears only on a code-0 reply.
		getServerUser();

		IntentFilter filter = new IntentFilter();

		filter.addAction("myinfor_refresh");

		// RECEIVER_EXPORTED lets broadcasts from outside the app deliver this action too. The
		// receiver is registered here and unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

	}

	/**
	 * Lets other screens make this one reload the profile by broadcasting "myinfor_refresh"; any
	 * other action is ignored.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("myinfor_refresh".equals(action)) {

				getServerUser();

			}

		}

	};
	
	/**
	 * Unregistering matches the registration in onCreate. Leaving it out leaks the receiver, and
	 * Android throws if a receiver that was never registered is unregistered.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
 
        //注销广播接收对象
        unregisterReceiver(refreshReceiver);
    }

	/**
	 * GET request for the current user's profile, with the uid from the application object
	 * appended to the path. All handling happens in the anonymous AuthRequest callbacks, which run
	 * on every load, reload and post-save refresh.
	 */
	public void getServerUser() {

		final String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/info/get/"
						+ CrashApplication.getInstance().getUid());

		new AuthRequest(context, Request.Method.GET, url, "get_info", false) {

			@Override
			public void onSuccess(String result) {
				try {

					// The spinner is hidden before parsing, so it goes away whatever the reply
					// code is.
					progressBar.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(result);

					// Only code 0 carries data.user. Any other code shows the server message and
					// leaves member unchanged.
					if (jsonObject.getInt("code") == 0) {
						scrollView.setVisibility(View.VISIBLE);
						JSONObject userObject = jsonObject
								.getJSONObject("data").getJSONObject("user");
						// Unknown JSON keys are ignored, so extra server fields don't make
						// readValue throw. A missing data or user key throws JSONException, which
						// lands in the catch below.
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						member = mapper.readValue(userObject.toString(), Member.class);

						usernameText.setText(member.getUsername());
						useridText.setText(String.valueOf(member.getId()));

						try {
							ImageLoader.getInstance().displayImage(
									member.getPhoto(), photoView, displayOptions);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A certified member shows name and id card number, and the id-card row is
						// disabled so it can't be bound again. Otherwise the row shows the
						// not-certified text and stays clickable.
						if (member.getIsCertification()) {
							realNameText.setText(member.getName());
							idcardText.setText(member.getIdcard());
							arrowImage.setVisibility(View.GONE);
							idcardLayout.setEnabled(false);
						} else {
							realNameText.setText("");
							idcardText.setText(context.getString(R.string.member_cert_no));
							idcardLayout.setEnabled(true);
							arrowImage.setVisibility(View.VISIBLE);
						}

						// An edit box is overwritten only when it is unfocused or empty, so a
						// reload triggered by another field's save does not wipe text the user is
						// still typing. The same rule holds for email, company and position.
						if (!nicknameEdit.hasFocus() || nicknameEdit.length() == 0) {
							nicknameEdit.setText(member.getNickname());
						}

						// enroll_man marks the chosen option and enroll_wm the other. "M" puts
						// enroll_man on the male label; any other value, null included, puts it on
						// the female label. setBounds is required because setCompoundDrawables
						// draws nothing for a drawable without bounds.
						if ("M".equals(member.getGender())) {
							Drawable manIcon = context.getResources()
									.getDrawable(R.drawable.enroll_man);
							manIcon.setBounds(0, 0,
									manIcon.getMinimumWidth(),
									manIcon.getMinimumHeight());

							Drawable womanIcon = context.getResources()
									.getDrawable(R.drawable.enroll_wm);
							womanIcon
									.setBounds(0, 0,
											womanIcon.getMinimumWidth(),
											womanIcon.getMinimumHeight());

							manText.setCompoundDrawables(manIcon, null, null,
									null);
							womanText.setCompoundDrawables(womanIcon, null,
									null, null);
							isMale = true;
						} else {
							Drawable manIcon = context.getResources()
									.getDrawable(R.drawable.enroll_wm);
							manIcon.setBounds(0, 0,
									manIcon.getMinimumWidth(),
									manIcon.getMinimumHeight());
							Drawable womanIcon = context.getResources()
									.getDrawable(R.drawable.enroll_man);
							womanIcon
									.setBounds(0, 0,
											womanIcon.getMinimumWidth(),
											womanIcon.getMinimumHeight());

							manText.setCompoundDrawables(manIcon, null, null,
									null);
							womanText.setCompoundDrawables(womanIcon, null,
									null, null);
							isMale = false;
						}

						birthdayText.setText(member.getBirthday());

						// The first unbind label is shown only while the mobile number is not
						// validated.
						if (member.getIsMobileValidation()) {
							unbindTextOne.setVisibility(View.GONE);
						} else {
							unbindTextOne.setVisibility(View.VISIBLE);
						}

						phoneText.setText(member.getMobilephone());

						// When WeChat is bound, the WeChat nickname replaces the label and the
						// second unbind label is hidden; when it is not, the label is cleared and
						// the unbind label is shown.
						if (member.getIsWxBind()) {
							wxText.setText(member.getWxnickname());
							unbindTextTwo.setVisibility(View.GONE);
						} else {
							wxText.setText("");
							unbindTextTwo.setVisibility(View.VISIBLE);
						}

						if (!emailEdit.hasFocus() || emailEdit.length() == 0) {
							emailEdit.setText(member.getEmail());
						}

						// Only an exactly empty string keeps the layout's default city text and
						// color. The same check applies to industry below.
						if (!"".equals(member.getCity())) {
							cityText.setText(member.getCity());
							cityText.setTextColor(context.getResources()
									.getColor(R.color.v9_default_color));
						}

						if (!"".equals(member.getIndustry())) {
							industryText.setText(member.getIndustry());
							industryText.setTextColor(context.getResources()
									.getColor(R.color.v9_default_color));
						}

						if (!companyEdit.hasFocus() || companyEdit.length() == 0) {
							companyEdit.setText(member.getCompanyname());
						}
						if (!positionEdit.hasFocus() || positionEdit.length() == 0) {
							positionEdit.setText(member.getPosition());
						}
						
						// When a save started from the menu or back key, this reload is the step
						// that closes the screen, after the refreshed data has been applied.
						if(needsRefresh == 1) {
							setResult(1);
							finish();
						}

					} else {

						// On a non-zero code the scroll view is not made visible on this path, and
						// the screen is not closed.
						Toast.makeText(context,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any failure, whether JSON, Jackson or a missing key, still hides the spinner
					// and honors needsRefresh, so a save-and-exit always ends even on a bad reply.
					progressBar.setVisibility(View.GONE);
					
					if(needsRefresh == 1) {
						setResult(1);
						finish();
					}
					
					e.printStackTrace();
					ToastUtil.showBottomToast(context, context
							.getString(R.string.connect_failed_toast));
				}
			}

			// Network failure: hides the spinner and closes the screen if a save-and-exit is
			// pending; no toast is shown.
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				
				if(needsRefresh == 1) {
					setResult(1);
					finish();
				}
			}
		};
	}

	/**
	 * Attaches every row and field handler. It must run after bindViews, because each listener is
	 * set on a field bindViews fills.
	 */
	public final void bindClickListeners() {
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Before the profile has loaded there is nothing to compare against, so the button
				// just closes the screen.
				if(member == null) {
					finish();
				return;
				
				}
				
				// Each of the four boxes is compared, untrimmed, with its stored value, and only
				// the ones that differ go into the update, trimmed. For example, nickname "Amy "
				// against stored "Amy" counts as a change and sends "Amy". An empty box against a
				// null stored email also counts as a change and sends "". The screen then closes
				// when the follow-up reload or a failure finishes.
				if(!nicknameEdit.getText().toString().equals(member.getNickname())) {
					
					needsRefresh = 1 ;
					
					if(!emailEdit.getText().toString().equals(member.getEmail())) {
							
							if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
						
									if(!positionEdit.getText().toString().equals(member.getPosition())) {
										
										Member updatedMember = new Member();
										updatedMember.setId(member.getId());
										updatedMember.setNickname(nicknameEdit.getText().toString().trim());
										updatedMember.setEmail(emailEdit.getText().toString().trim());
										updatedMember.setCompanyname(companyEdit.getText().toString().trim());
										updatedMember.setPosition(positionEdit.getText().toString().trim());
										
										updateMemberInfo(updatedMember);
									}else {
										
										Member updatedMember = new Member();
										updatedMember.setId(member.getId());
										updatedMember.setNickname(nicknameEdit.getText().toString().trim());
										updatedMember.setEmail(emailEdit.getText().toString().trim());
										updatedMember.setCompanyname(companyEdit.getText().toString().trim());
										
										updateMemberInfo(updatedMember);
									}
						
					}else {
						
						if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setNickname(nicknameEdit.getText().toString().trim());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}else {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setNickname(nicknameEdit.getText().toString().trim());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}
					}
						
					}else {
						
						if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
							
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
									
									Member updatedMember = new Member();
									updatedMember.setId(member.getId());
									updatedMember.setNickname(nicknameEdit.getText().toString().trim());
									updatedMember.setCompanyname(companyEdit.getText().toString().trim());
									updatedMember.setPosition(positionEdit.getText().toString().trim());
									
									updateMemberInfo(updatedMember);
							}else {
									
									Member updatedMember = new Member();
									updatedMember.setId(member.getId());
									updatedMember.setNickname(nicknameEdit.getText().toString().trim());										
									updatedMember.setCompanyname(companyEdit.getText().toString().trim());
									
									updateMemberInfo(updatedMember);
							}
							
						}else {
							if(!positionEdit.getText().toString().equals(member.getPosition())) {								
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setNickname(nicknameEdit.getText().toString().trim());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setNickname(nicknameEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}
						}
						
					}					
					
					return;
				}else {
					// Both branches set the flag, so every path that sends an update ends with the
					// screen closing.
					needsRefresh = 1 ;
					if(!emailEdit.getText().toString().equals(member.getEmail())) {	
					
						if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
							
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}
					
						}else {
							
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}
						}
					}else {
						if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
							
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}
					
						}else {
							
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								// With no field changed, no request is sent and the screen closes
								// at once with result 1.
								setResult(1);
								finish();
							}
						}
					}
					
				}				
				
			}
		});
		
		
			// 更换头像
			photoLayout.setOnClickListener(new View.OnClickListener() {

				// Checks camera permission first. When it is missing, including after an earlier
				// denial where a rationale is due, it asks for it, shows the settings prompt and
				// stops. When it is granted, a network check comes before the picker opens.
				@Override
				public void onClick(View v) {
					// A non-empty list means the camera permission is not granted;
					// shouldShowRequestPermissionRationale only returns true for a permission that
					// was denied before.
					List<String> reqPermissions = new ArrayList<String>();
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
							Manifest.permission.CAMERA)) {
						// 此权限曾经被用户拒绝过
						reqPermissions.add(Manifest.permission.CAMERA);
						Log.i("quanxian.", "222");
					} else if (ContextCompat.checkSelfPermission(context,
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// 应用没有此权限
						reqPermissions.add(Manifest.permission.CAMERA);
						Log.i("quanxian.", "111");
					}else {
						Log.i("quanxian.", "333");
					}
					
					if(reqPermissions.size() != 0) {
						Log.i("quanxian.", "444");
						ActivityCompat.requestPermissions(
								V9MyInfoEditActivity.this, reqPermissions
										.toArray(new String[reqPermissions.size()]),
								PERMISSION_REQUEST_CAMERA);
						// The settings dialog opens together with the runtime request, whatever
						// the user then chooses; a grant is handled in onRequestPermissionsResult,
						// which opens the picker itself.
						showSettingsDialog();
						return;
					}
					
					Log.i("home_scan", "3");
					if (NetworkUtils.isNetworkAvailable(context)) {

						// The avatar view is handed to the application object before the picker
						// starts. The picker's reply comes back with result code 1 and is handled
						// in onActivityResult.
						CrashApplication.getInstance().setView(photoView);

						Intent intent = new Intent(context,
								SelectCameraActivity.class);
						intent.putExtra("flag", 1);
						startActivityForResult(intent, 1);

					} else {
						Toast.makeText(context,
								V9MyInfoEditActivity.this.getString(R.string.no_network),Toast.LENGTH_SHORT).show();
					}

				}
			});

			// 绑定身份证
			idcardLayout.setOnClickListener(new View.OnClickListener() {

				// Opens the id-card binding screen; it can only be reached while the row is
				// enabled, which means the member is not certified. Result code 3 triggers a
				// reload.
				@Override
				public void onClick(View v) {
					// 跳转
					Intent intent = new Intent(context,
							V9MyBindIdcardDialogActivity.class);
					intent.putExtra("from", 3);
					startActivityForResult(intent, 3);
				}

				
			});

			// Repaints the icons at once and saves gender "M" alone. member.getId() needs the
			// profile to have loaded first; a successful save reloads and repaints from server
			// data.
			manText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Drawable manIcon = V9MyInfoEditActivity.this
							.getResources().getDrawable(R.drawable.enroll_man);
					manIcon.setBounds(0, 0, manIcon.getMinimumWidth(),
							manIcon.getMinimumHeight());
					manText.setCompoundDrawables(manIcon, null, null, null);

					Drawable womanIcon = V9MyInfoEditActivity.this
							.getResources().getDrawable(R.drawable.enroll_wm);
					womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(),
							womanIcon.getMinimumHeight());
					womanText.setCompoundDrawables(womanIcon, null, null, null);
					Member updatedMember = new Member();
					updatedMember.setId(member.getId());
					updatedMember.setGender("M");
					updateMemberInfo(updatedMember);

				}

			});

			// Mirror of the male handler: enroll_man moves to the female label and gender "F" is
			// saved.
			womanText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Drawable womanIcon = V9MyInfoEditActivity.this
							.getResources().getDrawable(R.drawable.enroll_man);
					womanIcon.setBounds(0, 0, womanIcon.getMinimumWidth(),
							womanIcon.getMinimumHeight());
					womanText
							.setCompoundDrawables(womanIcon, null, null, null);

					Drawable manIcon = V9MyInfoEditActivity.this
							.getResources().getDrawable(R.drawable.enroll_wm);
					manIcon.setBounds(0, 0, manIcon.getMinimumWidth(),
							manIcon.getMinimumHeight());
					manText.setCompoundDrawables(manIcon, null, null, null);
					Member updatedMember = new Member();
					updatedMember.setId(member.getId());
					updatedMember.setGender("F");
					updateMemberInfo(updatedMember);

				}

			});

			// The extra key is "form", not "from". The birthday screen's reply is handled under
			// result code 4.
			birthdayLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							V9BirthdayDialogActivity.class);
					intent.putExtra("form", 4);
					startActivityForResult(intent, 4);

				}
			});

			// The phone-change screen receives a Member holding only the uid and an empty mobile
			// number. Result code 2 triggers a reload.
			phoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Member updatedMember = new Member();
					updatedMember.setId(CrashApplication.getInstance().getUid());
					updatedMember.setMobilephone("");
					Intent intent = new Intent(context,
							V9PhoneChangeOldActivity.class);
					intent.putExtra("member", updatedMember);
					intent.putExtra("title", "修改手机");
					intent.putExtra("from", 2);
					startActivityForResult(intent, 2);

				}
			});

			// A bound account asks for confirmation and then unbinds using the WeChat login-type
			// code. An unbound account starts authorization, which ends in bindWechatAccount.
			wechatLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (member.getIsWxBind()) {
						showUnbindDialog(LoginType.WEIXIN.getCode());
						return;
					} 
						
						requestWechatAuth();
					

				}

			});

			// Province and industry pickers reply under result codes 11 and 12, where the chosen
			// ids are saved.
			provinceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							EditProvinceActivity.class);
					intent.putExtra("form", 11);
					startActivityForResult(intent, 11);

				}
			});

			industryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							EditIndustryActivity.class);
					intent.putExtra("form", 12);
					startActivityForResult(intent, 12);

				}
			});
			
			
			
			
			// When any of the four boxes loses focus, that one field is saved, even if its text is
			// unchanged. Each successful save reloads the profile, and the focus guard in
			// getServerUser protects the box the user moved into.
			nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override  
			    public void onFocusChange(View v, boolean hasFocus){
			    	if(!hasFocus) {
			    		Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setNickname(nicknameEdit.getText().toString().trim());
						updateMemberInfo(updatedMember);
			    	}    	
			    }  
			  });
			
			emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override  
			    public void onFocusChange(View v, boolean hasFocus){
			    	if(!hasFocus) {
			    		Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setEmail(emailEdit.getText().toString().trim());
						updateMemberInfo(updatedMember);
			    	}    	
			    }  
			  });
			
			companyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override  
			    public void onFocusChange(View v, boolean hasFocus){
			    	if(!hasFocus) {
			    		Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setCompanyname(companyEdit.getText().toString().trim());
						updateMemberInfo(updatedMember);
			    	}    	
			    }  
			  });
			
			positionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override  
			    public void onFocusChange(View v, boolean hasFocus){
			    	if(!hasFocus) {
			    		Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setPosition(positionEdit.getText().toString().trim());
						updateMemberInfo(updatedMember);
			    	}    	
			    }  
			  });
			

	}

	/**
	 * 绑定控件
	 */
	public final void bindViews() {

		scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		menuButton = (ImageButton) this.findViewById(R.id.menu_btn);

		photoLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
		nicknameLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout2);
		emailLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout3);
		idcardLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout4);
		companyLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout5);
		positionLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout7);
		birthdayLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout8);
		phoneLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout9);
		wechatLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout10);
		genderLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout11);
		provinceLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout12);
		industryLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout13);

		 panelLayout14 = (RelativeLayout) this
	                .findViewById(R.id.relativeLayout14);
		 panelLayout15 = (RelativeLayout) this
	                .findViewById(R.id.relativeLayout15);
		
		photoView = (ImageView) this.findViewById(R.id.myPhotoID);

		// 只读的信息
		useridText = (TextView) this.findViewById(R.id.userId_tv1);
		usernameText = (TextView) this.findViewById(R.id.name_tv1);
		realNameText = (TextView) this.findViewById(R.id.name_tv2);
		idcardText = (TextView) this.findViewById(R.id.idcard_tv);
		manText = (TextView) this.findViewById(R.id.man);
		womanText = (TextView) this.findViewById(R.id.woman);
		birthdayText = (TextView) this.findViewById(R.id.birthday_tv);
		phoneText = (TextView) this.findViewById(R.id.phone_tv);
		unbindTextOne = (TextView) this.findViewById(R.id.un_bind1);
		unbindTextTwo = (TextView) this.findViewById(R.id.un_bind2);
		wxText = (TextView) this.findViewById(R.id.wx_tv);
		cityText = (TextView) this.findViewById(R.id.city_tv);
		industryText = (TextView) this.findViewById(R.id.hy_tv);

		// 可编辑的信息
		emailEdit = (EditText) this.findViewById(R.id.email_tv);
		nicknameEdit = (EditText) this.findViewById(R.id.nickname_tv);
		companyEdit = (EditText) this.findViewById(R.id.componey_tv);
		positionEdit = (EditText) this.findViewById(R.id.potion_tv);
		arrowImage = (ImageView) this.findViewById(R.id.goto2);
	}

	/**
	 * Prepares a camera capture into a timestamped file under an app folder at the external
	 * storage root. The camera writes to cameraUri, and the reply comes back with request code
	 * SELECT_CAMER.
	 */
	public void openCamera() {

		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// mkdirs is attempted only when the folder is missing, and its boolean result is not
		// checked.
		photoDirPath = Environment.getExternalStorageDirectory().toString()
				+ "/" + "mima96" + "/";
		photoDirFile = new File(photoDirPath);
		if (!photoDirFile.exists()) {
			photoDirFile.mkdirs();
		}

		// File names are the capture time as yyyyMMddHHmmss digits followed by "C.jpg", so two
		// captures within one second get the same name.
		String fileNameCamer = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		File fileCamera = new File(photoDirPath, fileNameCamer + "C.jpg");
		cameraFilePath = photoDirPath + fileNameCamer + "C.jpg";
		cameraUri = Uri.fromFile(fileCamera);

		String fileNamePhoto = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		// Reuses photoDirPath for a second timestamped .jpg path; after this line it no longer
		// names the directory.
		photoDirPath = photoDirPath + fileNamePhoto + ".jpg";

		// Only cameraUri goes to the camera.
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

		intentFromCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intentFromCapture, SELECT_CAMER);
	}

	/**
	 * Cases are chosen by resultCode, not requestCode: each child screen picks which branch runs
	 * by the result code it sets, such as 1 for a photo or 4 for a birthday. The requestCode
	 * parameter is not read.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (resultCode) {
		case 1:
			if (intent != null) {
				try {
					// "result" holds a file path. The bitmap is shown before the upload starts,
					// and any failure here (missing extra, undecodable file, member not loaded) is
					// reported with a failure toast.
					String result = intent.getExtras().getString("result");

					// decodeFile returns null for an unreadable file, and createBitmap then
					// throws; the catch turns that into the failure toast.
					Bitmap photo = Bitmap.createBitmap(BitmapFactory
							.decodeFile(result));

					photoView.setImageBitmap(photo);

					uploadPhoto(member.getId(), result);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.input_submit_failed,
							Toast.LENGTH_SHORT).show();
				}
			}

			break;

		// Phone change and id-card binding save on the server themselves, so the screen only
		// reloads the profile.
		case 2:
			getServerUser();
			break;

		case 3:
			getServerUser();
			break;

		// The intent is read without a null check, so the birthday screen must return data with
		// result code 4. Dates are dash-separated, and parts 0 to 2 are sent as birth_y, birth_m
		// and birth_d.
		case 4:

			// For a lunar choice the server gets the solar equivalent with is_lunar "true", and
			// the label shows the "birthday" extra exactly as returned.
			boolean isLunar = intent.getBooleanExtra("isLunar", false);
			String solarBirthday;
			if (isLunar) {

				solarBirthday = intent.getStringExtra("solarBirthday");
				Map<String, String> mapss = new HashMap<String, String>();
				mapss.put("uid",
						"" + CrashApplication.getInstance().getUid());
				mapss.put("is_lunar", "" + isLunar);
				// Each split needs at least three dash-separated parts; fewer throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				mapss.put("birth_y", "" + solarBirthday.split("-")[0]);
				mapss.put("birth_m", "" + solarBirthday.split("-")[1]);
				mapss.put("birth_d", "" + solarBirthday.split("-")[2]);

				updateBirthday(mapss);

				birthdayText.setText(intent.getStringExtra("birthday"));

			} else {

				// A solar birthday "Y-M-D" is shown as "Y年M月D日" and sent with is_lunar "false".
				// Without the extra nothing is shown or saved.
				if (intent.getStringExtra("birthday") != null) {
					birthdayText
							.setText(intent.getStringExtra("birthday").split(
									"-")[0]
									+ "年"
									+ intent.getStringExtra("birthday").split(
											"-")[1]
									+ "月"
									+ intent.getStringExtra("birthday").split(
											"-")[2] + "日");

					solarBirthday = intent.getStringExtra("birthday");
					Map<String, String> mapss = new HashMap<String, String>();
					mapss.put(
							"uid",
							""
									+ CrashApplication
											.getInstance().getUid());
					mapss.put("is_lunar", "" + isLunar);
					mapss.put("birth_y", "" + solarBirthday.split("-")[0]);
					mapss.put("birth_m", "" + solarBirthday.split("-")[1]);
					mapss.put("birth_d", "" + solarBirthday.split("-")[2]);

					updateBirthday(mapss);
				}

			}

			break;

		// The picker returns names for display and ids for saving. The city id becomes a string in
		// city and the province id goes to province; a missing id defaults to 0.
		case 11:
			if (intent != null) {
				// toString() on a missing name extra throws, so the picker must always return both
				// pName and cName.
				cityText.setText(intent.getStringExtra("pName").toString()
						+ " " + intent.getStringExtra("cName").toString());
				cityText.setTextColor(getResources().getColor(
						R.color.v9_default_color));

				// Province and city ids default to 0 when the extras are absent.
				int cId = intent.getIntExtra("cId", 0);
				int pId = intent.getIntExtra("pId", 0);

				Member updatedMember = new Member();
				updatedMember.setId(member.getId());
				updatedMember.setCity("" + cId);
				updatedMember.setProvince(pId);
				updateMemberInfo(updatedMember);
			}

			break;

		// The industry picker returns a display name plus two ids. pId is saved as the industry
		// string and postId as industryExt.
		case 12:

			if (intent != null) {
				industryText.setText(intent.getStringExtra("postName")
						.toString());
				industryText.setTextColor(getResources().getColor(
						R.color.v9_default_color));
				
				int pId = intent.getIntExtra("pId", 0);
				int postId = intent.getIntExtra("postId", 0);
				Member updatedMember = new Member();
				updatedMember.setId(member.getId());
				updatedMember.setIndustry("" + pId);
				updatedMember.setIndustryExt(postId);
				updateMemberInfo(updatedMember);
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Sends the WeChat identity that ShareSDK gathered to the bind endpoint for the current uid,
	 * with a blocking progress dialog shown. Called from messageHandler after successful
	 * authorization.
	 */
	public void bindWechatAccount(final Platform platform) { // 微信平台的用户数据
		showDialg();
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/binding");

		// openid and unionid come from the JSON that PlatformDb exports. If either key is missing,
		// the catch leaves out openid and identifier, while login_type, already added, stays in
		// the map.
		Map<String, String> params = new HashMap<String, String>();
		PlatformDb writedb = platform.getDb();
		writedb.getUserId(); // 获取用户的id
		params.put("user_id",
				"" + CrashApplication.getInstance().getUid());
		params.put("nickname", platform.getDb().getUserName());// 昵称
		params.put("headimgurl", platform.getDb().getUserIcon());// 获取用户头像
		try {
			JSONObject jsoon = new JSONObject(platform.getDb().exportData());
			params.put("login_type", LoginType.WEIXIN.getCode());
			params.put("openid", jsoon.getString("openid"));// openid
			params.put("identifier", jsoon.getString("unionid"));// unionid
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The access token from the platform record is sent as credential.
		params.put("credential", platform.getDb().getToken());// access_token

		// Success and error both dismiss the dialog. The server message is shown whatever the code
		// is, and only code 0 reloads the profile so the bound nickname appears.
		new AuthRequest(
				this.context, Request.Method.POST, url, "login_facebook_line", params, "", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {

					JSONObject jso = new JSONObject(result);
					if (jso.getInt("code") == 0) {

						Toast.makeText(
								V9MyInfoEditActivity.this.context,
								jso.getString("message"), Toast.LENGTH_SHORT)
								.show();
						getServerUser();

					} else {
						Toast.makeText(
								V9MyInfoEditActivity.this.context,
								jso.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Created on the main thread while the activity is built, so UI work posted from ShareSDK
	 * callbacks runs there. what 1 carries the Platform on to binding; 2 and 3 only show a toast.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 成功
				Toast.makeText(V9MyInfoEditActivity.this.context, "授权成功",
						Toast.LENGTH_SHORT).show();
				// msg.obj is always the Platform that platformListener attached.
				Platform platform = (Platform) msg.obj;
				PlatformDb db = platform.getDb();
				Log.i("platDB", db.toString());
				bindWechatAccount(platform);
				break;
			case 2: // 失败
				Toast.makeText(V9MyInfoEditActivity.this.context, "授权失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: // 取消
				Toast.makeText(V9MyInfoEditActivity.this.context, "授权取消",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Turns ShareSDK's authorization callbacks into messages for messageHandler, sending what 1 on
	 * completion, 2 on error and 3 on cancel, each with the platform as obj.
	 */
	public PlatformActionListener platformListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.i("status:", "onError");
			// Message.obtain reuses pooled messages, so nothing should hold a message after it is
			// sent.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = platform;
			messageHandler.sendMessage(msg);
			throwable.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Log.i("status:", "onComplete");
			Log.i("platform:", platform.getName());

			// Every entry of the user-info reply is printed to standard output before binding goes
			// on.
			for (Map.Entry<String, Object> entry : res.entrySet()) {
				Object key = entry.getKey();
				Object val = entry.getValue();
				System.out.println(key + "： " + val);
			}

			// 获取用户信息的操作
			if (action == Platform.ACTION_USER_INFOR) {
				PlatformDb platDB = platform.getDb(); // 获取平台数据DB
				platDB.getToken();
				platDB.getUserGender();
				platDB.getUserIcon();
				platDB.getUserId(); // 获取用户的id
				platDB.getUserName(); // 昵称nickname
			}
			// The success message goes out for any completed action, not only ACTION_USER_INFOR.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = platform;
			messageHandler.sendMessage(msg);

		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.i("status:", "onCancel");
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = platform;
			messageHandler.sendMessage(msg);
		}
	};

	/**
	 * Builds a name-to-string map from the fields declared directly on the object's class through
	 * reflection; inherited fields are left out. String concatenation turns a null value into the
	 * text "null", and an id of 5 into "5".
	 */
	public Map<String, String> Obj2Map(Member userOffer) {
		Map<String, String> map = new HashMap<String, String>();
		Class<?> clazz = userOffer.getClass();
		for (Field field : clazz.getDeclaredFields()) {
			field.setAccessible(true);
			String fieldName = field.getName();
			try {
				// A field that can't be read is skipped after its stack trace is printed, so the
				// map may have fewer entries than the class has fields.
				map.put(fieldName, "" + field.get(userOffer));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	/**
	 * On the first back press, meaning repeat count 0, it runs the same compare-and-save logic as
	 * the menu button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			// With no profile loaded there is nothing to compare, so nothing is saved.
			if(member == null) {
				return false;
			}
			
			// Same rule as the menu button: untrimmed text is compared with the stored values,
			// trimmed text is sent, needsRefresh is set, and the screen closes after the follow-up
			// reload.
			if(!nicknameEdit.getText().toString().equals(member.getNickname())) {
				
				needsRefresh = 1 ;
				
				if(!emailEdit.getText().toString().equals(member.getEmail())) {
					
					if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
				
							if(!positionEdit.getText().toString().equals(member.getPosition())) {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setNickname(nicknameEdit.getText().toString().trim());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								updatedMember.setPosition(positionEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}else {
								
								Member updatedMember = new Member();
								updatedMember.setId(member.getId());
								updatedMember.setNickname(nicknameEdit.getText().toString().trim());
								updatedMember.setEmail(emailEdit.getText().toString().trim());
								updatedMember.setCompanyname(companyEdit.getText().toString().trim());
								
								updateMemberInfo(updatedMember);
							}
				
			}else {
				
				if(!positionEdit.getText().toString().equals(member.getPosition())) {
					
					Member updatedMember = new Member();
					updatedMember.setId(member.getId());
					updatedMember.setNickname(nicknameEdit.getText().toString().trim());
					updatedMember.setEmail(emailEdit.getText().toString().trim());
					updatedMember.setPosition(positionEdit.getText().toString().trim());
					
					updateMemberInfo(updatedMember);
				}else {
					
					Member updatedMember = new Member();
					updatedMember.setId(member.getId());
					updatedMember.setNickname(nicknameEdit.getText().toString().trim());
					updatedMember.setEmail(emailEdit.getText().toString().trim());
					
					updateMemberInfo(updatedMember);
				}
			}
				
			}else {
				
				if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
					
					if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setNickname(nicknameEdit.getText().toString().trim());
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
					}else {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setNickname(nicknameEdit.getText().toString().trim());										
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
					}
					
				}else {
					if(!positionEdit.getText().toString().equals(member.getPosition())) {								
						
						Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setNickname(nicknameEdit.getText().toString().trim());
						updatedMember.setPosition(positionEdit.getText().toString().trim());
						
						updateMemberInfo(updatedMember);
					}else {
						
						Member updatedMember = new Member();
						updatedMember.setId(member.getId());
						updatedMember.setNickname(nicknameEdit.getText().toString().trim());
						
						updateMemberInfo(updatedMember);
					}
				}
				
			}					
			
			
				
			}else {
				needsRefresh = 1 ;
				if(!emailEdit.getText().toString().equals(member.getEmail())) {	
				
					if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
						
						if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}else {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}
				
					}else {
						
						if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}else {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setEmail(emailEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}
					}
				}else {
					if(!companyEdit.getText().toString().equals(member.getCompanyname())) {
						
						if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}else {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setCompanyname(companyEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}
				
					}else {
						
						if(!positionEdit.getText().toString().equals(member.getPosition())) {
							
							Member updatedMember = new Member();
							updatedMember.setId(member.getId());
							updatedMember.setPosition(positionEdit.getText().toString().trim());
							
							updateMemberInfo(updatedMember);
						}else {
							
							// Nothing changed, so the screen closes at once with result 1.
							setResult(1);
							finish();
						}
					}
				}
				
			}				
			
		}

		// Returns false on every path, so the key is reported as not handled.
		return false;
	}

	/**
	 * Multipart upload of the image at filePaths, sent with the member id. On code 0 the preview
	 * is decoded again from the same path, so the file must still exist when the reply arrives.
	 */
	public final void uploadPhoto(int mid, String filePaths) {
		RequestParams params = new RequestParams();
		params.put("id", ""
				+ mid);
		// File and id are sent as separate parts: "file" and "id".
		params.putFile("file",
				new File(filePaths));
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/op/uploadPhoto");

		// A plain Volley request posted straight to the app's queue rather than through
		// AuthRequest.
		Request<String> request = new StringBodyRequest(
				Request.Method.POST, params, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("str=", response);

						try {
							JSONObject jsonobject = new JSONObject(response);
							int code = jsonobject.getInt("code");
							// On code 0 the preview is redrawn from the uploaded file and a success toast
							// is shown. A parse failure shows a failure toast.
							if (code == 0) {
								
								Bitmap bitmap = BitmapFactory.decodeFile(filePaths);
								
								photoView.setImageBitmap(bitmap);

								ToastUtil.showCenterToast(
										V9MyInfoEditActivity.this
												.getApplicationContext(),
										V9MyInfoEditActivity.this.getString(R.string.mimaku_succeed_replace));
							} else {
								// A non-zero code shows the server's message and leaves the bitmap
								// set before the upload in place.
								Toast.makeText(
										V9MyInfoEditActivity.this.context,
										jsonobject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									V9MyInfoEditActivity.this
											.getApplicationContext(),
									R.string.input_submit_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Toast.makeText(
								V9MyInfoEditActivity.this
										.getApplicationContext(),
								R.string.input_submit_failed,
								Toast.LENGTH_SHORT).show();

					}
				});
		// 60 s timeout, one retry and a backoff multiplier of 1.0: Volley adds timeout ×
		// multiplier on retry, so the second attempt waits 60000 + 60000 = 120000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		// The queue is shared through the application object.
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Explains why the photo permission is needed; OK opens this app's system settings page. There
	 * is no cancel button, but the dialog can still be dismissed.
	 */
	public final void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(V9MyInfoEditActivity.this.context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(V9MyInfoEditActivity.this.getString(R.string.warm_prompt));
		builder.setMessage(V9MyInfoEditActivity.this.getString(R.string.permission_photo_tip));
		builder.setPositiveButton(V9MyInfoEditActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package: URI points the settings screen at this package.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", V9MyInfoEditActivity.this.getPackageName(), null);
				intent.setData(uri);
				V9MyInfoEditActivity.this.startActivity(intent);
			}
		});

		builder.show();
	}
	
	/**
	 * Starts WeChat authorization through ShareSDK for the given platform; a null platform does
	 * nothing. Results arrive through platformListener, which was set in requestWechatAuth.
	 */
	public final void handleWechatBinding(Platform platform) {
        if (platform == null) {
            return;
        }

        // Clears any stored authorization so showUser has to authorize afresh instead of reusing a
        // cached login.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }

        // Asks for the user's own info, whose result is passed to platformListener.
        platform.showUser(null);
        // Marks in shared app state that the WeChat flow is for binding, not login.
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

	/**
	 * Shows the blocking "binding" dialog, creating it once and reusing it after that.
	 */
	public void showDialg(){
		// Skipped while the activity is finishing, so no dialog window is attached to a screen
		// that is closing.
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在绑定");
			progressDialog.show();
		}
	}
	
	/**
	 * Confirms before unbinding; string is the login-type code passed on to the unbind request.
	 */
	public final void showUnbindDialog(final String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(V9MyInfoEditActivity.this);

		builder.setTitle(this.getString(R.string.kindly_reminder));
		builder.setMessage("你确定解除绑定吗");
		builder.setPositiveButton(
				this.getString(R.string.Ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the request starts.
						requestUnbindWechat(string);

					}
				});
		builder.setNegativeButton(this.getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * POSTs an empty form to the unbind path built from the login-type code and the uid. This
	 * request uses the application context, not the activity.
	 */
	public final void requestUnbindWechat(final String string) {
		Map<String, String> maps = new HashMap<String, String>();

		// Both the login type and the uid go in the path, not the body.
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/unbind/"
						+ string
						+ "/"
						+ CrashApplication.getInstance()
								.getUid());
		new AuthRequest(
				V9MyInfoEditActivity.this.getApplicationContext(), Request.Method.POST, url, "unbindWx", maps,
				"", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						ToastUtil.showCenterToast(V9MyInfoEditActivity.this.context,
								jsonObject.getString("message"));
						// On success the local WeChat token store is cleared with commit, which
						// writes synchronously, before the profile reloads to show the unbound
						// state.
						SharedPreferences wxPreferences = V9MyInfoEditActivity.this.context
								.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE);
						wxPreferences.edit().clear().commit();

						getServerUser();
					} else {
						ToastUtil.showCenterToast(V9MyInfoEditActivity.this.context,
								jsonObject.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil
							.showCenterToast(
									V9MyInfoEditActivity.this.context,
									V9MyInfoEditActivity.this
											.getString(R.string.binding_activity_defeat));
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				ToastUtil.showCenterToast(V9MyInfoEditActivity.this.context,
						V9MyInfoEditActivity.this
								.getString(R.string.binding_activity_defeat));

			}
		};
	}
	
	
	/**
	 * Sets up the ShareSDK WeChat platform with this screen's listener, then checks asynchronously
	 * whether the WeChat client is installed. Authorization only starts when it is.
	 */
	public final void requestWechatAuth() {
        final Platform weixin = ShareSDK.getPlatform(Wechat.NAME); // 微信

        weixin.setPlatformActionListener(platformListener);
        weixin.SSOSetting(false);
        // The install check answers through a callback, so authorization begins inside it rather
        // than after this method returns.
        weixin.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean installed) {
                if (!installed) {
                    Toast.makeText(context, V9MyInfoEditActivity.this.getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                handleWechatBinding(weixin);
            }
        });
    }

	/**
	 * Serializes the partial Member with Jackson and POSTs it as JSON. The parameter hides the
	 * member field, so only values set by the caller are sent, plus whatever defaults Member
	 * serializes. If serialization fails, an empty JSON object is sent.
	 */
	public final void updateMemberInfo(Member member) {
		StringWriter sw = new StringWriter();
		ObjectMapper om = new ObjectMapper();
		JSONObject jso = new JSONObject();

		try {
			// Writing through a StringWriter and then parsing into JSONObject gives
			// JsonObjectRequest the body type it needs.
			om.writeValue(sw, member);
			jso = new JSONObject(sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/op/updateUserInfo");
		// A plain Volley JsonObjectRequest on the shared queue, unlike the AuthRequest calls
		// elsewhere.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				jso, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							int i = response.getInt("code");
							if (i == 0) {
								// Flags in app-wide properties that the profile changed, then
								// reloads. When needsRefresh is 1, that reload is what closes the
								// screen.
								CrashApplication.getInstance()
										.setProperty("userInfo_is_updated",
												"true");
								ToastUtil
										.showCenterToast(
												V9MyInfoEditActivity.this.context,
												V9MyInfoEditActivity.this
														.getString(R.string.info_updated_success));

								getServerUser();

							} else {

								// A non-zero code shows a failure toast without reloading, so the
								// screen stays open even when a save-and-exit was pending.
								ToastUtil
										.showCenterToast(
												V9MyInfoEditActivity.this.context,
												V9MyInfoEditActivity.this
														.getString(R.string.info_updated_failure));

							}
						} catch (Exception e) {
							// A malformed reply still completes a pending save-and-exit.
							if(needsRefresh == 1) {
								setResult(1);
								finish();
							}
							
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error a pending save-and-exit finishes first; the toast
						// still shows, because toasts outlive the activity.
						if(needsRefresh == 1) {
							setResult(1);
							finish();
						}
						ToastUtil
								.showCenterToast(
										V9MyInfoEditActivity.this.context,
										V9MyInfoEditActivity.this
												.getString(R.string.mimaku_submit_failure));
					}
				});

		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * POSTs the birthday form built in onActivityResult. Success marks the profile as updated and
	 * reloads whatever code the server returns.
	 */
	public final void updateBirthday(Map<String, String> map2) {
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/op/update_birth_save");

		new AuthRequest(
				this.context, Request.Method.POST, url, "update_birthday_Save", map2, "", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);

				// The application property is set before the reload, so other screens see the
				// change even if the reload fails.
				CrashApplication.getInstance().setProperty(
						"userInfo_is_updated", "true");
				try {

					// The reload also closes the screen when a save-and-exit is pending.
					getServerUser();

				} catch (Exception e) {
					if(needsRefresh == 1) {
						setResult(1);
						finish();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if(needsRefresh == 1) {
					setResult(1);
					finish();
				}
				ToastUtil.showCenterToast(
						V9MyInfoEditActivity.this.context,
						V9MyInfoEditActivity.this
								.getString(R.string.mimaku_submit_failure));
			}
		};
	}
	
	/**
	 * Routes permission replies. A single granted camera result opens the photo picker. The other
	 * two codes also lead to the picker on a grant and show a toast on a denial.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Needs exactly one result that is granted; a denial under this code does nothing.
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        	
            Intent intent = new Intent(context,
				SelectCameraActivity.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 1);
        }
        // Because 0 differs from both 111 and pickPhotoRequest (1), a camera reply never reaches
        // this chain.
        if (requestCode == PERMISSION_REQUEST_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				Intent intent = new Intent(context,
						SelectCameraActivity.class);
						intent.putExtra("flag", 1);
						startActivityForResult(intent, 1);

			} else {
				Toast.makeText(this, "Permission Denied",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == pickPhotoRequest) {

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				Intent intent = new Intent(context,
						SelectCameraActivity.class);
						intent.putExtra("flag", 1);
						startActivityForResult(intent, 1);
				
			} else {
				Toast.makeText(this, "权限已被禁止",
						Toast.LENGTH_SHORT).show();
			}
		}
        // Passes the reply on to the framework after handling it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Countly session tracking runs only while the screen is visible: start here, stop in onStop.
	 */
	@Override
	public void onStart(){
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	/**
	 * Pairs with onStart so Countly's count of active screens stays balanced.
	 */
	@Override
	public void onStop(){
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
}
