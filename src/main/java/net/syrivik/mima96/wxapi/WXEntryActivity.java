/*
 * Handles WeChat SDK callbacks for sign-in and sharing. For an auth success it runs a chain: a
 * worker thread swaps the code for tokens, handler message 1 stores them and starts a second
 * thread for the profile, and handler message 2 stores the profile and then branches on
 * AppConfig.sessionValueB into binding, plain login or backend login. For share responses it reads
 * SHARE_SOURCE, SHARE_WEIXI and PRESENT_SP flags to decide which report to send. Worker threads
 * never touch the UI: they hand results or failures to the activity's handler as messages 1, 2 or
 * 9.
 */
package net.syrivik.mima96.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.enums.LoginType;

import app.common.AppConfig;
import app.common.DateUtils;
import app.common.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V9RegisterPhoneActivity;
import net.syrivik.mima96.activity.login.V9RegwxPhoneCheckActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.WeixinUserInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * The SDK delivers its results by starting this activity, and IWXAPIEventHandler lets
 * api.handleIntent dispatch them to onReq or onResp. Static accessors below give the anonymous
 * request classes the activity's fields.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set in onCreate before the first handleIntent call; onNewIntent depends on it already being
	 * set.
	 */
	public IWXAPI api;

	public Member currentUser;

	/**
	 * Captured once when the activity is built; BindWeixinTask reads it through getApp to get the
	 * current uid.
	 */
	public CrashApplication app = CrashApplication.getInstance();

	/**
	 * Filled by weixinLogin through setMember from the server's "user" JSON; jump and jumpWx read
	 * it afterwards, so it is null until a login response has been parsed.
	 */
	public Member member;
	public String tag = getClass().getSimpleName();
	/**
	 * Points at the activity itself; getContext returns it so request callbacks can start
	 * activities and show toasts.
	 */
	public Context context = this;

	/**
	 * Created lazily by showDialg; the weixinLogin callbacks null-check it through
	 * getProgressDialog before dismissing it.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there. Worker threads post what 9 for any failure, what 1 with the token
	 * map and what 2 with the parsed profile.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				// Reached from either worker thread's catch block; it shows the unknown-error text
				// and ends the flow by finishing the activity.
				case 9 :
					Log.i("WeixinUserInfo", "error9:" + "error9");
					Toast.makeText(WXEntryActivity.this,
							getString(R.string.errcode_unknown),
							Toast.LENGTH_SHORT).show();
					finish();

					break;
				// msg.obj is the map parsed from the token response. A key the server did not send
				// comes back as null, and putString with null removes that key from the
				// preferences. The null is also joined into the user-info URL as the text "null".
				case 1 :

					Map<String, String> map = (Map<String, String>) msg.obj;
					String access_token = map.get("access_token");
					String openid = map.get("openid");
					String refresh_token = map.get("refresh_token");
					Log.i("WeixinUserInfo", "openid:" + openid);
					// the token itself is not logged
					Log.i("WeixinUserInfo", "access_token:" + (access_token != null));
					// getContext returns this activity, so the file is this app's private
					// "wxAccessToken" preferences.
					SharedPreferences sharedPreferences = getContext(
							WXEntryActivity.this).getSharedPreferences(
							"wxAccessToken", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("openid", openid);
					editor.putString("refresh_token", refresh_token);
					editor.putString("access_token", access_token);
					// commit writes synchronously, so the tokens are stored before the profile
					// request is started on the next line.
					editor.commit();
					getWXUserInfoByAccessToken(access_token, openid);

					break;
				// Saves the profile under "wxUserInfo", then acts on AppConfig.sessionValueB,
				// which the screen that started the WeChat sign-in is expected to have set.
				case 2 :

					WeixinUserInfo weixinUserInfo = (WeixinUserInfo) msg.obj;
					SharedPreferences userInfoPreferences = getContext(
							WXEntryActivity.this).getSharedPreferences(
							"wxUserInfo", MODE_PRIVATE);
					SharedPreferences.Editor userInfoEditor = userInfoPreferences.edit();
					// Both "username" and "nickname" hold the WeChat nickname.
					userInfoEditor.putString("username", weixinUserInfo.getNickname());
					userInfoEditor.putString("nickname", weixinUserInfo.getNickname());
					userInfoEditor.putString("headimgurl",
							weixinUserInfo.getHeadimgurl());
					userInfoEditor.putString("sex", weixinUserInfo.getSex());
					userInfoEditor.putString("openid", weixinUserInfo.getOpenid());
					userInfoEditor.putString("unionid", weixinUserInfo.getUnionid());
					userInfoEditor.commit();

					Log.e("WeixinUserInfo",
							"nickname:" + weixinUserInfo.getNickname());
					String unionid = weixinUserInfo.getUnionid();
					String storedUsername = userInfoPreferences.getString("username", null);
					if ("binding".equals(AppConfig.sessionValueB)
							|| "login".equals(AppConfig.sessionValueB)) {
						
					}
					
					// Binding mode does not finish here; bindWeixin finishes the activity from its
					// own success or error callback.
					if ("binding".equals(AppConfig.sessionValueB)) {

						bindWeixin(weixinUserInfo);

					}
					// Plain login only hands the unionid back through AppConfig.sessionValueC and
					// closes, leaving the rest to the screen that started it.
					if ("login".equals(AppConfig.sessionValueB)) {

						AppConfig.sessionValueC = weixinUserInfo
								.getUnionid();
						Log.e("WeixinUserInfo", "unionid:" + AppConfig.sessionValueC);
				        AppConfig.sessionValueB = null;
						finish();
					}
					// sessionValueC must be set before weixinLogin runs, because weixinLogin sends
					// it as the "identifier" parameter.
					if ("login2".equals(AppConfig.sessionValueB)) {

						AppConfig.sessionValueC = weixinUserInfo.getUnionid();
						Log.e("WeixinUserInfo", "unionid2:" + AppConfig.sessionValueC);
				        AppConfig.sessionValueB = null;
				        weixinLogin();
						finish();
					}
					// Cleared on every path so a later auth result with no new mode set runs none
					// of the three branches.
					AppConfig.sessionValueB = null;
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		currentUser = CrashApplication.getInstance().getCurrentUser();
		Log.i("TAGGG","aaaaaaa");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public final void onGetMessageFromWx() {
	}

	public final void onShowMessage(ShowMessageFromWX.Req showReq) {
	}

	/**
	 * Handles requests that WeChat sends to the app. A get-message request finishes at once, while
	 * a show-message request and any other type leave the activity open.
	 */
	@Override
	public void onReq(BaseReq req) {
		Log.i("WeixinUserInfo", "onReq:" + req.toString());
		Log.i("WeixinUserInfo", "req.getType():" + req.getType());
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX :
				onGetMessageFromWx();
				finish();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX :
				onShowMessage((ShowMessageFromWX.Req) req);
				break;
			default :
				break;
		}
	}

	/**
	 * Only ERR_OK yields R.string.errcode_success. The share bookkeeping runs for any OK response.
	 * Only an OK SendAuth response, which carries the code, moves on to the token exchange; every
	 * other result finishes the activity at the end.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		String code = "";
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK :
				final SharedPreferences shareWeixiSharedPreference = getSharedPreferences(
						"SHARE_WEIXI", MODE_PRIVATE);
				final SharedPreferences shareSharedPreference = getSharedPreferences(
						"SHARE_SOURCE", MODE_PRIVATE);
				final SharedPreferences presentSharedPreference = getSharedPreferences(
						"PRESENT_SP", MODE_PRIVATE);
				// Share responses are not SendAuth, so their code stays "" and is never used.
				if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
					code = ((SendAuth.Resp) resp).code;
				}
				Toast.makeText(WXEntryActivity.this,
						getString(R.string.errcode_success),
						Toast.LENGTH_SHORT).show();
				// Source has priority over isShare, and isShare over isPresent. For example,
				// source 3 calls createShareRecord, which sends share_type "qrcode" even if
				// isShare is also true, and isPresent is left set. A source of -1, the reset
				// value, falls through to the other two checks.
				if (shareSharedPreference.getInt("source", -1) == 0
						|| shareSharedPreference.getInt("source", -1) == 1
						|| shareSharedPreference.getInt("source", -1) == 2
						|| shareSharedPreference.getInt("source", -1) == 3
						|| shareSharedPreference.getInt("source", -1) == 4
						|| shareSharedPreference.getInt("source", -1) == 5) {
					createShareRecord(shareWeixiSharedPreference,
							shareSharedPreference);
				} else if (shareWeixiSharedPreference
						.getBoolean("isShare", false)) {
					reportShareLog(shareWeixiSharedPreference);
				} else if (presentSharedPreference.getBoolean("isPresent",
						false) == true) {
					// The flag is cleared before transferOnResume is raised, so a later OK
					// response does not raise it again.
					SharedPreferences.Editor presentEditor = presentSharedPreference.edit();
					presentEditor.putBoolean("isPresent", false);
					presentEditor.commit();
					AppConfig.transferOnResume = true;
				}
				result = R.string.errcode_success;
				break;
			// Resetting source to -1 stops the next OK response from being counted as a share of
			// the cancelled kind.
			case BaseResp.ErrCode.ERR_USER_CANCEL :
				AppConfig.sessionValueA = null;
				SharedPreferences sharedPreferences = getSharedPreferences(
						"SHARE_SOURCE", MODE_PRIVATE);
				SharedPreferences.Editor cancelEditor = sharedPreferences.edit();
				cancelEditor.putInt("source", -1);
				cancelEditor.commit();
				result = R.string.errcode_cancel;
				Toast.makeText(WXEntryActivity.this,
						getString(R.string.errcode_cancel),
						Toast.LENGTH_SHORT).show();
				break;
			// Clears the same state as the default case, which it falls into, and then shows the
			// unknown-error result.
			case BaseResp.ErrCode.ERR_AUTH_DENIED :
				AppConfig.sessionValueA = null;
				SharedPreferences.Editor deniedEditor = getSharedPreferences(
						"SHARE_SOURCE", MODE_PRIVATE).edit();
				deniedEditor.putInt("source", -1);
				deniedEditor.commit();
				// falls through and is reported as unknown
			default :
				AppConfig.sessionValueA = null;
				SharedPreferences.Editor sourceEditor = getSharedPreferences(
						"SHARE_SOURCE", MODE_PRIVATE).edit();
				sourceEditor.putInt("source", -1);
				sourceEditor.commit();
				result = R.string.errcode_unknown;
				break;
		}
		Log.i("WeixinUserInfo", "onResp:" + resp.toString());
		Log.i("WeixinUserInfo", "result:" + result);
		Log.i("WeixinUserInfo", "code:" + code);

		// Returning without finish keeps the activity alive while the token and profile threads
		// run; the handler's cases, or bindWeixin's callbacks, close it later.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH
				&& result == R.string.errcode_success) {
			getAccessToken(code);
			return;
		}
		finish();
	}

	/**
	 * Static accessors over the activity's fields, used by the anonymous request classes and
	 * BindWeixinTask in place of direct field access.
	 */
	public static Context getContext(WXEntryActivity activity) {
		return activity.context;
	}


	public static CrashApplication getApp(WXEntryActivity activity) {
		return activity.app;
	}

	
	public static Member getMember(WXEntryActivity activity) {
		return activity.member;
	}
	
	
    public static void setMember(WXEntryActivity activity,Member member) {
		activity.member = member;
	}

    /**
     * Fetches the full member record for the current uid and stores the "user" value as a string
     * under LOCAL_USER_INFOS. The success callback finishes the activity whether or not parsing
     * works; the error callback only prints the trace.
     */
    public final void loadFullUserInfo() {
        String url = "https://api.backend.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "bind_getFull", false) {

            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("data");
                    String userinfo = jsonObject.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS",userinfo);
					finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        };
    }


	/**
	 * 用授权码通过get方式获取access_token和openid
	 * 
	 * @param code
	 */

	public void getAccessToken(final String code) {
		// Network I/O runs on a new thread, because Android throws NetworkOnMainThreadException
		// for it on the main thread. The result goes back through the handler as message 1, and
		// any exception becomes message 9.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final StringBuilder sb = new StringBuilder();
					// The authorization code from onResp is joined into the query, and the URL is
					// then passed through UrlBuilder.backendUrl before the request is sent.
					String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
							+ "YOUR_WECHAT_APP_ID"
							+ "&secret="
							+ "YOUR_WECHAT_APP_SECRET"
							+ "&code=" + code + "&grant_type=authorization_code";
					// the query holds the app secret and the code, so only the part before it is logged
					Log.i("WeixinUserInfo", "getAccessTokenUrl:"
							+ getAccessTokenUrl.substring(0, getAccessTokenUrl.indexOf('?')));
					HttpClient httpclient = new DefaultHttpClient();
					// Prepare a request object
					HttpRequestBase httpRequest = new HttpGet(UrlBuilder.backendUrl(getAccessTokenUrl));

					// Execute the request
					HttpResponse response;

					System.out.println("executing request "
							+ httpRequest.getURI().getPath());
					response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					String scontent = "";

					System.out
							.println("----------------------------------------");
					System.out.println(response.getStatusLine());
					Log.i("WeixinUserInfo", "entity != null:" + (entity != null));

					System.out
							.println("----------------------------------------");

					// A response with no entity makes this throw, which the catch reports as
					// message 9.
					InputStream instream = entity.getContent();
					// Lines are joined with no separator, which is harmless for a JSON body.
					Scanner scan = new Scanner(instream);
					while (scan.hasNextLine()) {
						scontent = scan.nextLine();
						sb.append(scontent);
					}
					scan.close();
					httpclient.getConnectionManager().shutdown();
					// the response carries the tokens, so only its length is logged
					Log.i("WeixinUserInfo", "sb_sendGet:" + sb.length());

					// The body must be one flat JSON object, because it is read into a map of
					// string to string.
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					Map<String, String> map = objectMapper.readValue(
							sb.toString(),
							new TypeReference<HashMap<String, String>>() {
							});
					// The raw body is kept under "sb" next to the parsed keys; a server key with
					// that name would be overwritten.
					map.put("sb", sb.toString());

					// Handing the map to the main-thread handler lets case 1 touch preferences and
					// start the next step on the UI thread.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = map;
					handler.sendMessage(msg);

				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw, true);
					e.printStackTrace(pw);
					String stackTrace = sw.toString();
					System.out.println("==========");
					System.out.println(stackTrace);

					// write data start
					OutputStreamWriter osw = null;
					// The dump goes under the app's internal files directory. This path does not
					// create the folder, so if it is missing, opening the stream throws into the
					// inner catch and only the dump is skipped; message 9 is still sent.
					String filePath = (getFilesDir()
							+ "/sdcard/appdata/images/");
					String fileName = filePath + File.separator
							+ "weixin_accesstoken_" + DateUtils.uniqueId(4)
							+ ".txt";
					try {
						// The file is written in GBK, not the platform default charset.
						osw = new OutputStreamWriter(new FileOutputStream(
								fileName), "GBK");
						osw.write(stackTrace);

						osw.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// write data end

					e.printStackTrace();
					Log.e("WeixinUserInfo", "e:" + e.getMessage());
					Message msg = new Message();
					msg.what = 9;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 用获得授权的AccessToken通过get方式向微信服务器获取微信用户信息
	 * @param access_token
	 * @param openid
	 */
	public void getWXUserInfoByAccessToken(final String access_token,
			final String openid) {
		// Runs on its own thread like getAccessToken. It reads the profile JSON, saves a copy to a
		// file and parses it into WeixinUserInfo, ignoring unknown fields. It then posts message
		// 2, or message 9 if anything throws.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String getWXUserInfoByAccessToken = "https://api.weixin.qq.com/sns/userinfo?access_token="
							+ access_token + "&openid=" + openid + "&lang=zh_CN";

					HttpClient httpclient = new DefaultHttpClient();
					// Prepare a request object
					HttpRequestBase httpRequest = new HttpGet(
							UrlBuilder.backendUrl(getWXUserInfoByAccessToken));

					// Execute the request
					HttpResponse response;

					// the query holds the access token, so only the path is printed
					System.out.println("executing request "
							+ httpRequest.getURI().getPath());
					response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					String scontent = "";

					System.out
							.println("----------------------------------------");
					System.out.println(response.getStatusLine());

					System.out
							.println("----------------------------------------");

					StringBuilder sb = new StringBuilder();

					InputStream instream = entity.getContent();
					Scanner scan = new Scanner(instream);
					while (scan.hasNextLine()) {
						scontent = scan.nextLine();
						System.out.println(scontent);
						sb.append(scontent);
					}
					scan.close();
					httpclient.getConnectionManager().shutdown();

					// write data start
					OutputStreamWriter osw = null;
					String filePath = (getFilesDir()
							+ "/sdcard/appdata/images/");
					// This is the path that creates the dump folder, which the catch blocks of
					// both threads then reuse.
					File file = new File(filePath);
					// 判断文件夹是否存在,如果不存在则创建文件夹
					if (!file.exists()) {
						file.mkdirs();
					}

					String fileName = filePath + File.separator
							+ "userinfo_" + DateUtils.uniqueId(4) + ".txt";
					try {
						osw = new OutputStreamWriter(new FileOutputStream(
								fileName), "GBK");
						osw.write(sb.toString());

						osw.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// write data end

					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					WeixinUserInfo weixinUserInfo = objectMapper.readValue(
							sb.toString(), WeixinUserInfo.class);
					
					// sessionValueB is read here on the worker thread, before case 2 clears it on
					// the main thread. The raw profile JSON is kept in sessionValueD only for the
					// two login modes; weixinLogin clears it once the server returns data.
					if ("login".equals(AppConfig.sessionValueB) || "login2".equals(AppConfig.sessionValueB)) {
						AppConfig.sessionValueD = sb.toString();
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = weixinUserInfo;
					handler.sendMessage(msg);

				} catch (Exception e) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw, true);
					e.printStackTrace(pw);
					String stackTrace = sw.toString();
					System.out.println("==========");
					System.out.println(stackTrace);

					// write data start
					OutputStreamWriter osw = null;
					String filePath = (getFilesDir()
							+ "/sdcard/appdata/images/");
					String fileName = filePath + File.separator
							+ "weixin_userinfo_" + DateUtils.uniqueId(4)
							+ ".txt";
					try {
						osw = new OutputStreamWriter(new FileOutputStream(
								fileName), "GBK");
						osw.write(stackTrace);

						osw.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// write data end

					handler.sendEmptyMessage(9);
				}
			}
		}).start();
	}

	/**
	 * Posts the WeChat profile to the backend to link it to the signed-in uid, with the unionid
	 * sent as "identifier". Either callback finishes the activity and shows a toast, except that a
	 * response the JSON parser rejects only prints the trace.
	 */
	public void bindWeixin(WeixinUserInfo weixinUserInfo) {
        String url = "https://api.backend.example/apiv3/app/a2i/uc/member/bind/binding";
        url = UrlBuilder.appendAppParams(url);

        Map<String, String> params = new HashMap<String, String>();
        // Appending "" turns the uid into text for the form map.
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("nickname", weixinUserInfo.getNickname());
        params.put("headimgurl", weixinUserInfo.getHeadimgurl());
        params.put("sex", weixinUserInfo.getSex());
        params.put("login_type", LoginType.WEIXIN.getCode());
        params.put("openid", weixinUserInfo.getOpenid());
        params.put("identifier", weixinUserInfo.getUnionid());

        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", params, "",
                false) {

            @Override
            public void onError(com.android.volley.VolleyError error) {
                error.printStackTrace();
                Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
                        getString(R.string.errcode_unknown), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // On code 0 the "myinfor_refresh" broadcast tells other screens to reload
                    // profile data. In both branches the server's "message" text is what the user
                    // sees.
                    if (jsonObject.getInt("code") == 0) {
                        Intent intent = new Intent();
                        intent.setAction("myinfor_refresh");
                        sendBroadcast(intent);
						finish();
						Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
								jsonObject.getString("message"), Toast.LENGTH_SHORT)
								.show();
                    } else {
						finish();
						Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
								jsonObject.getString("message"), Toast.LENGTH_SHORT)
								.show();
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
            }

        };

    }

	/**
	 * Copies the profile into a new WeixinUserInfo whose id is the current uid, serializes it with
	 * Jackson and enqueues a Volley JSON POST. doInBackground only enqueues, so it returns null at
	 * once and the listeners run later when Volley replies.
	 */
	public class BindWeixinTask extends AsyncTask<String, View, WeixinUserInfo> {

		public WeixinUserInfo userInfo;

		public BindWeixinTask(WeixinUserInfo userInfo) {
			this.userInfo = userInfo;
		}

		@Override
		public WeixinUserInfo doInBackground(String... params) {
			final String url = UrlBuilder.appendAppParams(
					"https://api.backend.example/apiv3/app/a2i/uc/member/login/bindingWX");
			StringWriter writer = new StringWriter();
			ObjectMapper objectMapper = new ObjectMapper();
			final WeixinUserInfo weixinUserInfo = new WeixinUserInfo();
			weixinUserInfo.setId(WXEntryActivity.getApp(WXEntryActivity.this).getUid());
			weixinUserInfo.setCity(userInfo.getCity());
			weixinUserInfo.setCountry(userInfo.getCountry());
			weixinUserInfo.setHeadimgurl(userInfo.getHeadimgurl());
			weixinUserInfo.setNickname(userInfo.getNickname());
			weixinUserInfo.setOpenid(userInfo.getOpenid());
			weixinUserInfo.setProvince(userInfo.getProvince());
			weixinUserInfo.setSex(userInfo.getSex());
			weixinUserInfo.setUnionid(userInfo.getUnionid());

			JSONObject sendjson = new JSONObject();
			try {
				// If serialization throws, sendjson stays an empty JSON object and the request is
				// still sent.
				objectMapper.writeValue(writer, weixinUserInfo);
				sendjson = new JSONObject(writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, sendjson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.i("aaaaa", jsonObject.toString());
							try {
								// Only code 0 broadcasts a refresh and finishes; other codes show
								// the message and leave the activity open.
								if (jsonObject.getInt("code") == 0) {
									Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
											jsonObject.getString("message"), Toast.LENGTH_SHORT)
											.show();
									Intent intent = new Intent();
									intent.setAction("myinfor_refresh");
									sendBroadcast(intent);
									finish();
								} else {
									Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
											jsonObject.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});

			CrashApplication.getHttpQueue().add(request);

			return null;
		}

		@Override
		public void onPostExecute(WeixinUserInfo weixinUserInfo) {
			super.onPostExecute(weixinUserInfo);
		}
	}

	/**
	 * 列表分享成功后report分享日志
	 */
	public final void reportShareLog(SharedPreferences sharedPreferences) {
		final Map<String, String> params = new HashMap<String, String>();

		params.put("userid",
				String.valueOf(sharedPreferences.getInt("userId", -1)));
		params.put("name", sharedPreferences.getString("name", "未命名"));
		params.put("year", String.valueOf(sharedPreferences.getInt("year", -1)));
		params.put("month",
				String.valueOf(sharedPreferences.getInt("month", -1)));
		params.put("day", String.valueOf(sharedPreferences.getInt("day", -1)));
		params.put("title", sharedPreferences.getString("title", "无"));
		params.put("body", sharedPreferences.getString("body", "无"));
		params.put("url", sharedPreferences.getString("url", "无"));
		params.put("table_name", sharedPreferences.getString("table_name", ""));
		params.put("addressbook_id",
				sharedPreferences.getString("addressbook_id", ""));
		params.put("appid", String.valueOf(2));
		SharedPreferences.Editor shareEditor = sharedPreferences.edit();
		shareEditor.putBoolean("isShare", false);
		shareEditor.commit();
		String reportUrl = "http://www.portal.example/api/v5/notify/add_count_report_share_log";
		// buildSignedUrl prepares the report URL before the app's own StringRequest posts params
		// as the form body.
		reportUrl = UrlBuilder.buildSignedUrl(reportUrl, false);
		StringRequest reportRequest = new StringRequest(Request.Method.POST, reportUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("TAG=onResponse1", response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						Log.e("TAG=onErrorResponse", "error");
					}
				}, params);

		CrashApplication.getHttpQueue().add(reportRequest);
	}
    

    

    /**
     * Clears LOCAL_TOKEN and marks the guide as seen under a key that includes the version code,
     * so version code 57 writes "isGuided57" and a new version starts unmarked. It then sets the
     * push alias and opens MainActivityV9.
     */
    public void jump() {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionCode = context.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences preferences = context.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        onMemberLoaded(member);
        Intent mainIntent = new Intent(context, MainActivityV9.class);
        context.startActivity(mainIntent);
        

    }  
    
    /**
     * Same setup as jump, then routes by member.getIsMobileValidation(): a validated member goes
     * to MainActivityV9, any other goes to the phone check screen carrying the member and the
     * unionid. member must already be set, as weixinLogin does before calling this.
     */
    public void jumpWx() {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionCode = context.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences preferences = context.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        onMemberLoaded(member);
        
        if(member.getIsMobileValidation())
        {
        	 Intent mainIntent = new Intent(context, MainActivityV9.class);
             context.startActivity(mainIntent);
        }
        else
        {
        	 Intent weixinPhoneIntent = new Intent(context, V9RegwxPhoneCheckActivity.class);
        	 weixinPhoneIntent.putExtra("member", member);
             weixinPhoneIntent.putExtra("from",3);
             weixinPhoneIntent.putExtra("title","手机绑定");
             weixinPhoneIntent.putExtra("unionid",AppConfig.sessionValueC);
             context.startActivity(weixinPhoneIntent);
        }        
       
        

    } 

    /**
     * The member argument is not read; loading a member only triggers the push alias setup.
     */
    public final void onMemberLoaded(Member member) {
        setJPushAlias();
    }    
    
    
    
    
    /**
	 * 创建record列表分享记录
	 */
	public final void createShareRecord(
			SharedPreferences shareWeixiSharedPreference,
			SharedPreferences shareSharedPreference) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(shareWeixiSharedPreference.getInt(
				"userId", -1)));
		params.put("title", shareWeixiSharedPreference.getString("title", "无"));
		params.put("description",
				shareWeixiSharedPreference.getString("body", "无"));
		params.put("url", shareWeixiSharedPreference.getString("url", "无"));
		params.put("source", "android");
		// 记录分享数据记录的ID
		params.put("record_id",
				shareSharedPreference.getString("record_id", ""));
		// onResp calls this only for sources 0 to 5, so one of these branches always matches on
		// that path; for example, source 1 sends "report".
		if (shareSharedPreference.getInt("source", -1) == 0) {
			params.put("share_type", "mzy");
		} else if (shareSharedPreference.getInt("source", -1) == 1) {
			params.put("share_type", "report");
		} else if (shareSharedPreference.getInt("source", -1) == 2) {
			params.put("share_type", "invite");
		} else if (shareSharedPreference.getInt("source", -1) == 3) {
			params.put("share_type", "qrcode");
		} else if (shareSharedPreference.getInt("source", -1) == 4) {
			params.put("share_type", "zt");
		} else if (shareSharedPreference.getInt("source", -1) == 5) {
			params.put("share_type", "sign");
		}
		SharedPreferences.Editor shareEditor = shareWeixiSharedPreference.edit();
		shareEditor.putBoolean("isShare", false);
		shareEditor.commit();
		String addReportShareLoggingUrl = "https://api.backend.example/apiv3/app/a2i/sc/share/create";
        addReportShareLoggingUrl = UrlBuilder.appendAppParams(addReportShareLoggingUrl);
		Log.i("url==", addReportShareLoggingUrl);
		new AuthRequest(context, Request.Method.POST, addReportShareLoggingUrl,
                "sc_share_create", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A "data" object without "score" makes getString throw, which skips the
                        // source reset below. A score of "0" or blank shows no toast.
                        if (StringUtils.isNotBlank(data
                                .getString("score"))
                                && !"0".equals(data
                                        .getString("score"))) {
							Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
									"获得" + data.getString("score") + "积分",
									Toast.LENGTH_SHORT).show();
                        }
                    } else {
						Toast.makeText(WXEntryActivity.getContext(WXEntryActivity.this),
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
                    }
                    SharedPreferences shareSharedPreference = getSharedPreferences(
                            "SHARE_SOURCE", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor sourceEditor = shareSharedPreference
                            .edit();
                    sourceEditor.putInt("source", -1);
                    sourceEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }
    

    /**
     * Uses the uid as the JPush alias. It registers only when the uid is not "0" and the "jpush"
     * preferences hold no alias yet; once an alias is stored, later calls skip registration even
     * if the uid changes.
     */
    public void setJPushAlias() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");

        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(tag, "alias:" + alias);
        String existsAlias = sharedPreferences.getString("alias", null);
        if (!"0".equals(alias) && existsAlias == null) {
            JPushInterface.setAlias(context, CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("alias", alias);
            editor.commit();
        }


    }
    
    
    /**
     * Creates the dialog once and keeps it for later calls; it does not call show.
     */
    public void showDialg()
	{
    	if(progressDialog==null)
    	{
    		progressDialog = new ProgressDialog(context);
    	}
	}
    


    
    /**
     * Signs in on the backend with the WeChat unionid plus device fields. A code other than 0, or
     * code 0 with no "data" object, sends the user to phone registration with type 2. Otherwise a
     * missing "goto" logs the member in through jumpWx, "bindphone" opens the phone check and
     * "index" logs in through jump. Any other goto value does nothing further.
     */
    public void weixinLogin() {
        showDialg();
        String url = "https://api.backend.example/apiv3/app/uc/member/login/v9/weixin";

        url = UrlBuilder.appendAppParams(url);
        Log.i(tag, url);

        Map<String, String> params = new HashMap<String, String>();
        // ANDROID_ID is sent as __deviceId, and success without "goto" later also stores it on the
        // member.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("__appId","YOUR_APP_ID");
        params.put("__appVersion",context.getString(R.string.app_version_name));
        params.put("__deviceId",androidId);
        
        params.put("__deviceName",Build.PRODUCT);
        
        params.put("__loginPlat","Android");
        
        // A null sessionValueC is sent as the text "null", because string concatenation converts
        // it.
        params.put("identifier",AppConfig.sessionValueC+"");

        
       
        new AuthRequest(context, Request.Method.POST, url, "login_wx", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if(getProgressDialog(WXEntryActivity.this) != null) {
                	getProgressDialog(WXEntryActivity.this).dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
						if(getProgressDialog(WXEntryActivity.this) != null && getProgressDialog(WXEntryActivity.this).isShowing()) {
                            getProgressDialog(WXEntryActivity.this).dismiss();
                        }
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (jsonObject.optJSONObject("data") == null) {
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Intent intent = new Intent(getContext(WXEntryActivity.this), V9RegisterPhoneActivity.class);
                            intent.putExtra("type",2);
                            getContext(WXEntryActivity.this).startActivity(intent);
                            if(getProgressDialog(WXEntryActivity.this) != null && getProgressDialog(WXEntryActivity.this).isShowing()) {
                            	getProgressDialog(WXEntryActivity.this).dismiss();
                            }
                            Toast.makeText(getContext(WXEntryActivity.this), "用户信息缺少", Toast.LENGTH_SHORT).show();

                             return;
                        }
                        // Cleared only once the server returned a data object; the earlier return
                        // keeps the raw profile JSON.
                        AppConfig.sessionValueD = null; 
                        JSONObject data = jsonObject.getJSONObject("data");

                        
                        if (!data.has("goto")) {
                            JSONObject memberJSON = data.getJSONObject("user");
                            // The member is stored on the activity first, because setCurrentUser
                            // and jumpWx both read the field.
                            WXEntryActivity.setMember(WXEntryActivity.this,objectMapper.readValue(memberJSON.toString(), Member.class));
                            CrashApplication.getInstance().setCurrentUser(member);
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", memberJSON.toString());
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            String androidDeviceId = Settings.Secure.getString(getContext(WXEntryActivity.this).getContentResolver(), Settings.Secure.ANDROID_ID);
                            member.setAndroidDeviceId(androidDeviceId);
                            jumpWx();
                        } else {


							String gotoLocation = data.getString("goto");

							// The member field is passed as it stands; nothing in this response
							// sets it before this point.
							if (gotoLocation.equals("bindphone")) {

								Intent weixinPhoneIntent = new Intent(getContext(WXEntryActivity.this), V9RegwxPhoneCheckActivity.class);
								weixinPhoneIntent.putExtra("member", member);
								weixinPhoneIntent.putExtra("from",3);
								weixinPhoneIntent.putExtra("title","手机绑定");
								weixinPhoneIntent.putExtra("unionid",AppConfig.sessionValueC);
								getContext(WXEntryActivity.this).startActivity(weixinPhoneIntent);
								Toast.makeText(getContext(WXEntryActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

								return;
							}

                            // Unlike the no-goto branch, this path goes through jump, so it skips
                            // the phone-validation check and does not set the device id.
                            if (gotoLocation.equals("index")) {
                                JSONObject memberJSON = data.getJSONObject("user");
                                WXEntryActivity.setMember(WXEntryActivity.this,objectMapper.readValue(memberJSON.toString(), Member.class));
                                CrashApplication.getInstance().setCurrentUser(member);
                                CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", memberJSON.toString());
                                CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                jump();
                                
                            }

                        }
                        

                    } else {
                        //清除token
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        Intent intent = new Intent(getContext(WXEntryActivity.this), V9RegisterPhoneActivity.class);
                        intent.putExtra("type",2);
                        getContext(WXEntryActivity.this).startActivity(intent);
						if(getProgressDialog(WXEntryActivity.this) != null && getProgressDialog(WXEntryActivity.this).isShowing()) {
                        	getProgressDialog(WXEntryActivity.this).dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
					if(getProgressDialog(WXEntryActivity.this) != null && getProgressDialog(WXEntryActivity.this).isShowing()) {
                    	getProgressDialog(WXEntryActivity.this).dismiss();
                    }
                }
            }
            
            
            
        };
    }    
    
    /**
     * Lets callbacks inside weixinLogin reach progressDialog; the result is null until showDialg
     * has run.
     */
    public static ProgressDialog getProgressDialog(WXEntryActivity WXEntryActivity) {
		return WXEntryActivity.progressDialog;
	}    

}
