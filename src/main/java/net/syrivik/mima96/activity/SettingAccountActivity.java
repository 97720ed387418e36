/*
 * Account settings screen with entries for binding, password change and account deletion. Deletion
 * runs through showRemoveConfirm, then removeAccount, which posts the user id to the server behind
 * a progress dialog. When the server answers with code 0, removeLocalAccountInfo wipes the local
 * users table, the push alias, caches and preferences via clearCache(2), installs a guest Member
 * and restarts MainActivity in a cleared task. clearCache also sets isLogoutPending, which makes
 * the back button return result code 1. The context field is assigned in onCreate and used by
 * every helper, so none of them may run before onCreate.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.common.AppConfig;
import app.db.UserStore;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaoe.shop.webcore.core.XiaoEWeb;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.ChangePasswordActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import cache.CacheManager;

public class SettingAccountActivity extends Activity {
	
	public Context context;
	public ImageButton backButton;
	public Button bindingButton;
	public Button updatePwdButton;
	public Button spareButton;
	public RelativeLayout removeLayout;

	public CacheManager dataCache;
	public DisplayImageOptions imageOptions;
	public String className = this.getClass().getSimpleName();
	public ImageLoader cacheStore = ImageLoader.getInstance();

	// 微信登录的对象
	public IWXAPI wxApi;
	
	/**
	 * Set only by clearCache; the back button reads it to decide whether to report result code 1.
	 */
	public boolean isLogoutPending = false;
	
	public static SettingAccountActivity instance;

	public CrashApplication app;

	public ProgressDialog progressDialog;

	public SettingAccountActivity() {
		// The application instance is fetched in the constructor, before onCreate runs.
		app = CrashApplication.getInstance();
	}
	
	/**
	 * 清除目录下的文件
	 * @param dir
	 */
	public static void clearDirectory(File dir) {
		// A null, missing or non-directory argument is ignored; otherwise only the entries
		// directly under dir are deleted, and the boolean result of each delete is not checked.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		
		// listFiles returns null when the directory cannot be read, so this check prevents
		// iterating over null.
		if (dir.listFiles() == null)
			return;

    	File[] fs = dir.listFiles();
    	for (File f : fs) {
    		f.delete();
    	}
    	
    }
	
	/**
	 * 清除缓存
	 * @param type 为 2 时同时清除本地用户信息
	 */
	public void clearCache(int type) {
		// Order: the CacheManager data first, then the image loader's memory and disk caches, then
		// the two fixed folders on external storage.
		dataCache.clear();
		cacheStore.clearMemoryCache();
		cacheStore.clearDiskCache();

		if (new File("/sdcard/mima96/qrcode/").exists())
			clearDirectory(new File("/sdcard/mima96/qrcode/"));
		if (new File("/sdcard/mima96/images/").exists())
			clearDirectory(new File("/sdcard/mima96/images/"));

		// Only type 2 also blanks the stored user info; any other value keeps it.
		if (type == 2) {
			CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
			CrashApplication.getInstance().setProperty("LOCAL_USER_INFO","");
		}

		// These keys are blanked for every type, including the stored token and question data.
		CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
		CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
		CrashApplication.getInstance().setProperty("Countreport_bean", "");
	    CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
	    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
	    
		isLogoutPending = true;


		// Each named SharedPreferences file is emptied with commit, which writes synchronously, so
		// the data is gone before the caller moves on.
		context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE)
				.edit().clear().commit();
		context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("countreport", Context.MODE_PRIVATE).edit().clear()
				.commit();
		context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
		// 二维码
		context.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear()
				.commit();
		// 记录用户第一次是否已经显示引导图
		context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
				.clear().commit();
		context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit()
				.clear().commit();

		// 记录是否已经显示新朋友引导
		context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE).edit()
				.clear().commit();

		context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit()
				.clear().commit();
		//音频
		context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}
	
	/**
	 * 注销账户
	 */
	public void removeAccount(){
		// The dialog is shown before the request, and both callbacks dismiss it if it is still
		// showing.
		showDialg(this.getString(R.string.setting_remove_loading));
		String logouturl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/account/delete");
		Map<String, String> params = new HashMap<String, String>();
		// The server receives the user id as text from the application's current uid.
		params.put("userId",CrashApplication.getInstance().getUid()+"");
		new AuthRequest(context, Request.Method.POST,
				logouturl, "remove_account",  params,"",false) {

			@Override
			public void onError(VolleyError paramVolleyError) {
				paramVolleyError.printStackTrace();
				if(null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(context,getString(R.string.input_submit_failed),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				if(null != progressDialog && progressDialog.isShowing())
					progressDialog.dismiss();
				try {
					JSONObject object = new JSONObject(result);
					// code 0 triggers the local cleanup; in both branches the server's message is
					// shown. A response that fails JSON parsing is only printed, with no toast.
					if(object.getInt("code") == 0){
						removeLocalAccountInfo();
						Toast.makeText(context,object.getString("message"),Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context,object.getString("message"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

	}

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Result code 1 is set only after a cache clear in this screen; otherwise the
				// screen finishes without a result.
				if (isLogoutPending) {
					setResult(1);
				}
				finish();
			}
		});

		bindingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Guests get a warning toast and are sent to the WeChat login screen instead of
				// binding.
				if (CrashApplication.isGuester()) {

					Toast.makeText(
							context,
							getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingAccountActivity.this,
							BindingActivity.class);
					startActivity(intent);
				}
			}
		});

		updatePwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The password screen opens only when a network is available, tagged with "from" =
				// "setting".
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context,ChangePasswordActivity.class);
					intent.putExtra("from", "setting");
					startActivity(intent);
				} else
					Toast.makeText(context,
							getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
			}
		});


		removeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Properties params = new Properties();
				params.setProperty("name", "logout");

				showRemoveConfirm();

			}
		});
	}

	public final void bindViews() {
		backButton = (ImageButton) findViewById(R.id.menu_back);
		bindingButton = (Button) findViewById(R.id.settings_binding);
		updatePwdButton = (Button) findViewById(R.id.settings_updatepwd);
		removeLayout = (RelativeLayout)findViewById(R.id.remove_rl);
	}

	/**
	 * dialog 提示注销账号
	 */
	public final void showRemoveConfirm(){
		// Cancel only closes the dialog; the confirm button closes it and starts removeAccount.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(getString(R.string.setting_remove));
		builder.setMessage(getString(R.string.setting_remove_confirm));

		builder.setPositiveButton(getString(R.string.setting_remove_ensure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeAccount();

					}
				});

		builder.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});


		AlertDialog alt = builder.create();
		alt.show();
	}
	/**
	 * 注销返回首页
	 */
	public void removeLocalAccountInfo(){
		// The push alias is deleted while getUid still returns the old user; after that the users
		// table is emptied, the database closed, the session value nulled and clearCache(2) run
		// before login is turned off.
		UserStore userStore = new UserStore(context);

		// 清空推送标识
		JPushInterface.deleteAlias(context,CrashApplication.getInstance().getUid());
		userStore.deleteAllRows("users");

		userStore.closeDatabase();
		AppConfig.sessionValueC = null;

		clearCache(2);

		CrashApplication.getInstance().setLogin(false);

		// 数据初始化
		ObjectMapper objectMapper = new ObjectMapper();
		// Guest Member with id -1 and name "游客"; Jackson serializes it, and the JSON replaces the
		// LOCAL_USER_INFOS value that clearCache(2) just blanked. If serialization fails, the
		// property stays blank and setCurrentUser is skipped.
		Member users = new Member();
		users.setId(-1);
		users.setName("游客");
		users.setUsername("游客");
		try {
			String json = objectMapper.writeValueAsString(users);
			JSONObject object = new JSONObject(json);

			CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS",
					object.toString());
			CrashApplication.getInstance().setCurrentUser(users);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//退出登录
		XiaoEWeb.userLogout(context);

		Intent intent = new Intent(context,MainActivity.class);
		// CLEAR_TASK together with NEW_TASK finishes every activity in the task, this one
		// included, and starts MainActivity as the new root.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_account);
		context = this;
		// dataCache has to exist before clearCache can run, since that method clears it first.
		dataCache = new CacheManager(this);
		String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信 appid
		wxApi = WXAPIFactory.createWXAPI(context, APP_ID);

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisk(true).cacheInMemory(true).build();


		// Views are looked up before listeners are attached, because bindListeners uses these
		// fields.
		bindViews();
		bindListeners();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 显示进度条
	 * @param message
	 */
	public void showDialg(String message){
		// A single ProgressDialog is created lazily and reused, so repeated calls only change its
		// message and show it again.
		if(null == progressDialog){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

}
