/*
 * Loads the signed-in member's profile from the server, shows it in editable rows, and sends each
 * edit back as a partial update. onCreate binds the views, wires the listeners, then calls
 * getServerUser, which parses the reply into the shared member field and redraws every row. Edits
 * go through saveMember, and a successful save calls getServerUser again, so the screen always
 * redraws from the server. Child screens (photo picker, birthday, phone, city, industry,
 * certification) report back through onActivityResult. WeChat binding goes through ShareSDK
 * callbacks that messageHandler relays to the UI, and a "myinfor_refresh" broadcast also reloads
 * the profile.
 */
package net.syrivik.mima96.activity;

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
import android.graphics.Color;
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
import androidx.core.content.FileProvider;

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

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.enums.LoginType;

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
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import app.common.AppConfig;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.JsonObjectRequest;

public class MyInfoEditNewActivity extends Activity {
  /**
   * Registered in onCreate and unregistered in onDestroy, so it only reloads while this activity
   * exists. Any other action is ignored.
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
   * Built in onCreate before the first getServerUser, because every avatar load passes these
   * options to the image loader.
   */
  public DisplayImageOptions imageOptions;
  public ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * Same object as this activity, assigned in onCreate before any request is issued. The request
   * callbacks and dialogs use it, so it has to be set before getServerUser runs.
   */
  public Context context;
  public ScrollView scrollView;
  public ProgressBar progressBar;
  public ImageButton menuButton;//头部返回按钮
  /**
   * Only 0 or 1 are used. The back button and the back key set it to 1. After that, the next
   * getServerUser result, whether success or error, or a saveMember error, calls setResult(1) and
   * finishes the screen.
   */
  public int finishAfterSave = 0; //是否result自己的resultCode

  /**
   * Only cameraRow, memberApplyRow, birthdayRow, phoneRow, wxRow, provinceRow and industryRow get
   * click handlers in setupListeners.
   */
  public RelativeLayout cameraRow, sectionRow2, sectionRow3, memberApplyRow, sectionRow5,
      sectionRow7, birthdayRow, phoneRow, wxRow, sectionRow11, provinceRow,
      industryRow, sectionRow14, sectionRow15;

  public ImageView myPhotoView, gotoView;
  public TextView usernameView;
  public TextView realNameView, idcardView, manView, womanView, birthdayView, phoneView, unbindView1, unbindView2, wxView, cityView, industryView;
  /**
   * The focus listeners save these four fields one at a time. getServerUser leaves a field alone
   * while it has focus and holds text, so a refresh caused by one save does not overwrite typing
   * in another.
   */
  public EditText emailView, nicknameView, companyView, positionView;

  /**
   * Created lazily by showDialg and reused after that. The bind callbacks dismiss it only if it is
   * showing.
   */
  public ProgressDialog progressDialog;

  /**
   * Stays null until the first successful getServerUser. Most handlers read member.getId(), so
   * they need the profile to have loaded first. The back handlers check for null and just finish.
   */
  public Member member;

  public IWXAPI wxApi;

  // 相机权限请求码
  public static final int REQUEST_CAMERA_PERMISSION = 0;

  // 从照相机选取图片
  public static final int SELECT_CAMER = 0;

  // 从相册选取图片
  public static final int SELECT_PICTURE = 1;

  /**
   * Mirrors the last gender drawn by getServerUser: true only when the server gender is "M".
   */
  public boolean isMale;
  public String photoPath;
  /**
   * Holds the directory at first. openCamera and doCropPhoto then overwrite it with the full path
   * of the crop target file, so its meaning depends on which step ran last.
   */
  public String photoDir;
  /**
   * Content URI from FileProvider for the capture file. The camera app writes here, because a
   * plain file URI cannot be shared with another app on recent Android versions.
   */
  public Uri photoUri;
  /**
   * Plain file URI of the crop output. startPhotoZoom and getCropImageIntent pass it as
   * EXTRA_OUTPUT, so openCamera or doCropPhoto must run first.
   */
  public Uri cropUri;

  /**
   * Points at the storage directory while it is being created, then at the crop target file.
   */
  public File photoFile;
  //截图权限
  public static final int REQUEST_CROP_PERMISSION = 111;
  //截图的
  public final int REQUEST_CROP = 1007;
  //相机权限的request code
  public int cameraPermissionRequest = 1;

  public boolean isSaving;

  /**
   * Built with the no-argument constructor during activity construction, so it posts to the main
   * looper. It moves ShareSDK results onto the UI thread, where Toasts and the binding dialog are
   * shown.
   */
  public Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_AUTH_CANCEL:
          Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
          break;
        case MSG_AUTH_ERROR:
          Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
          break;
        case MSG_AUTH_COMPLETE:
          Toast.makeText(context, "授权成功", Toast.LENGTH_SHORT).show();
          // onComplete puts the Platform into msg.obj. bindWeixinToServer then reads the user id,
          // name, icon and token from that platform's database.
          Platform plat = (Platform) msg.obj;
          PlatformDb platDB = plat.getDb();
          Log.i("platDB", platDB.toString());
          bindWeixinToServer(plat);
          break;

        default:
          break;
      }
    }

  };
  /**
   * Values of msg.what that the three listener callbacks put on their messages. They only need to
   * be distinct.
   */
  private static final int MSG_AUTH_CANCEL = 3;
  private static final int MSG_AUTH_ERROR = 2;
  private static final int MSG_AUTH_COMPLETE = 1;
  /**
   * Each callback wraps the platform in a Message and hands it to messageHandler instead of
   * touching the UI directly.
   */
  public PlatformActionListener platformListener = new PlatformActionListener() {
    @Override
    public void onError(Platform platform, int action, Throwable t) {
      Log.i("status:", "onError");
      Message msg = Message.obtain();
      msg.what = MSG_AUTH_ERROR;
      msg.obj = platform;
      messageHandler.sendMessage(msg);
      t.printStackTrace();

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
      Log.i("status:", "onComplete");
      Log.i("platform:", platform.getName());
      //打印所有的返回参数和字段
      for (Map.Entry<String, Object> m : res.entrySet()) {
        Object key = m.getKey();
        Object value = m.getValue();
        System.out.println(key + "： " + value);
      }
      if (action == Platform.ACTION_USER_INFOR) {
        PlatformDb platDB = platform.getDb();//获取数平台数据DB
        platDB.getToken();
        platDB.getUserGender();
        platDB.getUserIcon();
        platDB.getUserId();
        platDB.getUserName();
      }
      Message msg = Message.obtain();
      msg.what = MSG_AUTH_COMPLETE;
      msg.obj = platform;
      messageHandler.sendMessage(msg);

    }

    @Override
    public void onCancel(Platform platform, int action) {
      Log.i("status:", "onCancel");
      Message msg = Message.obtain();
      msg.what = MSG_AUTH_CANCEL;
      msg.obj = platform;
      messageHandler.sendMessage(msg);

    }
  };

  /**
   * 重置微信授权并获取用户资料
   */
  public final void resetWeixinAuth(Platform platform) {
    // A null platform is ignored, so no authorization starts.
    if (platform == null) {
      return;
    }
    // Drops any stored authorization first, so that showUser goes through authorization again
    // rather than reusing an old account.
    if (platform.isAuthValid()) {
      platform.removeAccount(true);// 移除授权
    }
    // Asks for user info. The outcome arrives asynchronously at platformListener, not as a return
    // value.
    platform.showUser(null);// 获取资料
    AppConfig.sessionValueB = "binding";
    CrashApplication.getInstance().isFinish("bind_weixin");
  }

  /**
   * Must run after setContentView and before setupListeners, because the listeners are attached to
   * these fields.
   */
  public final void bindViews() {
    scrollView = findViewById(R.id.scrollView);
    progressBar = findViewById(R.id.progressBar);
    menuButton = findViewById(R.id.menu_btn);
    cameraRow = findViewById(R.id.relativeLayout1);
    sectionRow2 = findViewById(R.id.relativeLayout2);
    sectionRow3 = findViewById(R.id.relativeLayout3);
    memberApplyRow = findViewById(R.id.relativeLayout4);
    sectionRow5 = findViewById(R.id.relativeLayout5);
    sectionRow7 = findViewById(R.id.relativeLayout7);
    birthdayRow = findViewById(R.id.relativeLayout8);
    phoneRow = findViewById(R.id.relativeLayout9);
    wxRow = findViewById(R.id.relativeLayout10);
    sectionRow11 = findViewById(R.id.relativeLayout11);
    provinceRow = findViewById(R.id.relativeLayout12);
    industryRow = findViewById(R.id.relativeLayout13);
    sectionRow14 = findViewById(R.id.relativeLayout14);
    sectionRow15 = findViewById(R.id.relativeLayout15);
    myPhotoView = findViewById(R.id.myPhotoID);

    usernameView = findViewById(R.id.name_tv1);
    realNameView = findViewById(R.id.name_tv2);
    idcardView = findViewById(R.id.idcard_tv);
    manView = findViewById(R.id.man);
    womanView = findViewById(R.id.woman);
    birthdayView = findViewById(R.id.birthday_tv);
    phoneView = findViewById(R.id.phone_tv);
    unbindView1 = findViewById(R.id.un_bind1);
    unbindView2 = findViewById(R.id.un_bind2);
    wxView = findViewById(R.id.wx_tv);
    cityView = findViewById(R.id.city_tv);
    industryView = findViewById(R.id.hy_tv);
    emailView = findViewById(R.id.email_tv);
    nicknameView = findViewById(R.id.nickname_tv);
    companyView = findViewById(R.id.componey_tv);
    positionView = findViewById(R.id.potion_tv);
    gotoView = findViewById(R.id.goto2);
  }

  /**
   * Prepares two files under the "mima96" folder of external storage. One takes the camera capture
   * and one is the crop target. It then starts the capture intent with request code 0.
   */
  public void openCamera() {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); //调用照相机
    photoDir = Environment.getExternalStorageDirectory().toString() + "/mima96/";
    photoFile = new File(photoDir);
    // mkdirs creates every missing parent, so the first capture on a device also creates the
    // folder.
    if (!photoFile.exists()) {
      photoFile.mkdirs();

    }
    // The timestamp has one-second resolution. The capture file gets a "C" suffix, for example a
    // 14-digit stamp plus "C.jpg", so it cannot clash with the crop file made in the same second,
    // which has the same stamp plus ".jpg".
    String cameraPhotoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "C.jpg";
    File cameraPhotoFile = new File(photoDir, cameraPhotoName);

    photoPath = photoDir + cameraPhotoName;
    // The authority is the package name plus ".fileprovider". It must match a provider declared in
    // the manifest, or getUriForFile throws.
    photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraPhotoFile);

    //剪切后的文件
    String photoFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
    photoFile = new File(photoDir, photoFileName);
    // From here on photoDir is a file path, not a directory.
    photoDir = photoDir + photoFileName;
    cropUri = Uri.fromFile(photoFile);//剪切的文件路径

    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    startActivityForResult(intent, 0);
  }

  /**
   * 绑定微信到服务器
   */
  public void bindWeixinToServer(Platform plat) {
    // Shows the "binding" progress dialog, then posts the WeChat identity to the server. Both
    // callbacks close the dialog.
    showDialg();//展示dialog

    String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/bind/binding");
    Map<String, String> params = new HashMap();
    // Builds the form fields from PlatformDb: the app uid, the WeChat nickname, the avatar URL and
    // the access token.
    plat.getDb().getUserId();
    params.put("user_id", "" + CrashApplication.getInstance().getUid());
    params.put("nickname", plat.getDb().getUserName());
    params.put("headimgurl", plat.getDb().getUserIcon());
    try {
      // openid and unionid only exist in the exported JSON. If parsing fails, login_type may
      // already be in the map while openid and identifier are absent, and the request is still
      // sent.
      JSONObject jsonObject = new JSONObject(plat.getDb().exportData());
      params.put("login_type", LoginType.WEIXIN.getCode());
      params.put("openid", jsonObject.getString("openid"));
      params.put("identifier", jsonObject.getString("unionid"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Put outside the try, so the token is sent even when the JSON parsing above failed.
    params.put("credential", plat.getDb().getToken());
    // The instance is not stored. Replies reach only the overridden onError and onSuccess below.
    new AuthRequest(context, Request.Method.POST, url,
        "login_facebook_line", params, "", false) {
      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        if (null != progressDialog && progressDialog.isShowing()) {
          progressDialog.dismiss();//关闭绑定提示
        }
      }

      @Override
      public void onSuccess(String returnStr) {
        Log.i("TAG", returnStr);

        if (null != progressDialog && progressDialog.isShowing()) {
          progressDialog.dismiss();//关闭绑定提示
        }
        try {
          JSONObject jsonObject = new JSONObject(returnStr);
          // Code 0 means the binding succeeded. The server's message is shown in both cases, but
          // only success reloads the profile, which redraws the WeChat row through getServerUser.
          if (jsonObject.getInt("code") == 0) {
            Toast.makeText(MyInfoEditNewActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            getServerUser();
          } else {//绑定失败，提示
            Toast.makeText(MyInfoEditNewActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

  }

  /**
   * 请求微信授权
   */
  public final void requestWeixinLogin() {
    // Attaches platformListener before any authorization starts, so every result reaches
    // messageHandler.
    Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
    weixin.setPlatformActionListener(platformListener);
    weixin.SSOSetting(false);
    // The client check runs asynchronously. Authorization starts only when the callback reports
    // that WeChat is installed. Otherwise a toast is shown and nothing else happens.
    weixin.isClientValid(new ShareSDKCallback<Boolean>() {
      @Override
      public void onCallback(Boolean isValid) {
        if (isValid) {
          resetWeixinAuth(weixin);
        } else {
          Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
  }

  /**
   * Uses reflection over the fields declared on the runtime class of member, not inherited ones.
   * Each value becomes a String by concatenation, so a null field is stored as the four-letter
   * text "null".
   */
  public Map<String, String> Obj2Map(Member member) {
    Map<String, String> map = new HashMap<String, String>();
    Class<?> clazz = member.getClass();
    Field[] fs = clazz.getDeclaredFields();
    for (Field f : fs) {
      f.setAccessible(true); // 设置些属性是可以访问的
      Object val = null;
      try {
        val = f.get(member);
        // 得到此属性的值
        map.put(f.getName(), val + "");// 设置键值
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return map;
  }

  /**
   * Posts the member id and the image file to the upload endpoint. On code 0 it decodes the same
   * local file into the avatar view and shows a success toast.
   */
  public final void uploadPhoto(int userid, String fileName) {
    RequestParams params = new RequestParams();
    params.put("id", "" + userid);
    params.putFile("file", new File(fileName));
    String UPLOAD_URL = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/op/uploadPhoto");
    Request<String> request =
        new StringBodyRequest(Request.Method.POST, params, UPLOAD_URL,
            new Response.Listener<String>() {

              @Override
              public void onResponse(String response) {
                Log.i("str=", response);
                try {
                  JSONObject jsonObject = new JSONObject(response);
                  // A nonzero code shows the server's message. An unparsable reply shows the
                  // generic submit-failed toast.
                  if (jsonObject.getInt("code") == 0) {
                    // 将图片绑定入头像
                    Bitmap bit = BitmapFactory.decodeFile(fileName);
                    myPhotoView.setImageBitmap(bit);
                    ToastUtil.showCenterToast(getApplicationContext(),
                        getString(R.string.mimaku_succeed_replace));
                  } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT)
                        .show();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
              }
            }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            Toast.makeText(getApplicationContext(),
                R.string.input_submit_failed,
                Toast.LENGTH_SHORT).show();
          }
        });
    // Sets a 60 s timeout with one retry and backoff multiplier 1. Volley grows the timeout by
    // timeout times multiplier on each retry, so the second attempt waits 60000 + 60000 = 120000
    // ms.
    request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
    CrashApplication.getHttpQueue().add(request);
  }

  /**
   * Must run after bindViews. The handlers only read member when they fire, so it may still be
   * null when this is called.
   */
  public final void setupListeners() {
    menuButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Compares the untrimmed text of the four fields with the loaded member. It then sends one
        // saveMember holding the id plus every field that differs, trimmed. For example, a
        // nickname "Ann " against a stored "Ann" counts as changed and is sent as "Ann". A null
        // stored value always counts as changed.
        if (member != null) {
          if (!nicknameView.getText().toString().equals(member.getNickname())) {
            // Setting this flag makes the refresh that follows a successful save end the screen
            // with result 1. A reply with a nonzero code only shows a toast and leaves the screen
            // open.
            finishAfterSave = 1;//需要在完成后设置返回值给上一个activty
            if (!emailView.getText().toString().equals(member.getEmail())) {
              if (!companyView.getText().toString().equals(member.getCompanyname())) {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {

                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  saveMember(mmb);
                }
              } else {

                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setEmail(emailView.getText().toString().trim());
                  saveMember(mmb);
                }
              }
            } else {
              if (!companyView.getText().toString().equals(member.getCompanyname())) {

                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  saveMember(mmb);
                }
              } else {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setNickname(nicknameView.getText().toString().trim());
                  saveMember(mmb);
                }
              }
            }
          } else {
            finishAfterSave = 1;
            if (!emailView.getText().toString().equals(member.getEmail())) {
              if (!companyView.getText().toString().equals(member.getCompanyname())) {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  saveMember(mmb);
                }
              } else {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setEmail(emailView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setEmail(emailView.getText().toString().trim());
                  saveMember(mmb);
                }
              }
            } else {
              if (!companyView.getText().toString().equals(member.getCompanyname())) {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setCompanyname(companyView.getText().toString().trim());
                  saveMember(mmb);
                }
              } else {
                if (!positionView.getText().toString().equals(member.getPosition())) {
                  Member mmb = new Member();
                  mmb.setId(member.getId());
                  mmb.setPosition(positionView.getText().toString().trim());
                  saveMember(mmb);
                } else {
                  // Nothing differs, so no request is made and the screen closes at once with
                  // result 1.
                  setResult(1);//返回表明信息有修改
                  finish();
                }
              }
            }
          }
        } else {
          // The profile never loaded, so the screen closes without setting a result.
          finish();
        }
      }
    });
    // 拍照
    cameraRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        List<String> permissionList = new ArrayList<>();
        // Camera permission is requested if the rationale should be shown or if it is not granted.
        // The settings prompt opens immediately and the handler returns without going on to the
        // picker.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.CAMERA)) {
          Log.i("quanxian.", "222");
          permissionList.add(android.Manifest.permission.CAMERA);
        } else {
          // 进行授权
          if (ContextCompat.checkSelfPermission(context,
              android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(android.Manifest.permission.CAMERA);
            Log.i("quanxian.", "111");
          } else {
            Log.i("quanxian.", "333");
          }
        }
        if (permissionList.size() != 0) {
          Log.i("quanxian.", "444");
          // Request code 0 equals SELECT_CAMER, so a grant goes to onRequestPermissionsResult,
          // which calls openCamera directly instead of the picker below.
          ActivityCompat.requestPermissions(MyInfoEditNewActivity.this, permissionList.toArray(new String[permissionList.size()]), 0);
          //禁止了访问，这时候要去提示打开设置
          promptPermissionSettings();
          return;
        }
        Log.i("home_scan", "3");
        // Opens the picker screen only when a network is available. The picker's path comes back
        // under resultCode 1 in onActivityResult, which previews and uploads it.
        if (NetworkUtils.isNetworkAvailable(context)) {
          CrashApplication.getInstance().setView(myPhotoView);
          Intent intent = new Intent(context, SelectCameraActivity.class);
          intent.putExtra("flag", 1);
          startActivityForResult(intent, SELECT_PICTURE);
        } else {
          Toast.makeText(context, getString(R.string.no_network),
              Toast.LENGTH_SHORT).show();
        }
      }

    });
    // 会员认证
    memberApplyRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Request code 3. A result of 3 reloads the profile so the certification state is redrawn.
        Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
        intent.putExtra("from", 3);//从我的资料界面过来
        startActivityForResult(intent, 3);
      }
    });
    // 性别，男
    manView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Swaps the icons right away, before the server answers, and saves gender "M". The member
        // must already be loaded, because its id is read. The refresh after a successful save
        // redraws the icons from the server.
        Drawable selectedIcon = getResources().getDrawable(R.drawable.enroll_man);
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
        manView.setCompoundDrawables(selectedIcon, null, null, null);
        Drawable unselectedIcon = getResources().getDrawable(R.drawable.enroll_wm);
        unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
        womanView.setCompoundDrawables(unselectedIcon, null, null, null);
        Member m = new Member();
        m.setId(member.getId());
        m.setGender("M");
        saveMember(m);
      }

    });
    // 性别，女
    womanView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Mirror of the male handler, saving "F". getServerUser draws the female icons for every
        // gender other than "M".
        Drawable selectedIcon = getResources().getDrawable(R.drawable.enroll_man);
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
        womanView.setCompoundDrawables(selectedIcon, null, null, null);
        Drawable unselectedIcon = getResources().getDrawable(R.drawable.enroll_wm);
        unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());
        manView.setCompoundDrawables(unselectedIcon, null, null, null);
        Member m = new Member();
        m.setId(member.getId());
        m.setGender("F");
        saveMember(m);
      }

    });

    // 生日
    birthdayRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Request code 4. The chosen birthday comes back under resultCode 4 and is saved through
        // updateBirthday.
        Intent intent = new Intent(context, BirthdayDialogActivity.class);
        intent.putExtra("form", 4);
        startActivityForResult(intent, 4);
      }

    });

    // 电话
    phoneRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The phone screen receives a Member holding only the uid and an empty mobile number. A
        // result of 2 reloads the profile.
        Member m = new Member();
        m.setId(CrashApplication.getInstance().getUid());
        m.setMobilephone("");
        Intent intent = new Intent(context, PhoneCheckActivity.class);
        intent.putExtra("member", m);
        intent.putExtra("title", "修改手机");
        intent.putExtra("from", 2);// 表明从我的资料过来
        startActivityForResult(intent, 2);
      }

    });
    // 微信绑定
    wxRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The value passed on is the login-type code, not an openid. unbindWeixin places it in the
        // unbind URL ahead of the uid.
        if (member.getIsWxBind()) {// 绑定过微信再提示解绑
          confirmUnbind(LoginType.WEIXIN.getCode());
        } else {// 没有绑定再请求授权

          requestWeixinLogin();
        }

      }
    });
    // 所在城市
    provinceRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Request code 11. onActivityResult reads pName, cName, pId and cId from the result and
        // saves the city.
        Intent intent = new Intent(context, EditProvinceActivity.class);
        intent.putExtra("form", 11);
        startActivityForResult(intent, 11);
      }
    });
    // 所在行业
    industryRow.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Request code 12. onActivityResult reads postName, pId and postId and saves the industry.
        Intent intent = new Intent(context, EditIndustryActivity.class);
        intent.putExtra("form", 12);
        startActivityForResult(intent, 12);
      }
    });

    nicknameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Every loss of focus sends a save with only the id and this field, even if the text did
        // not change. Each successful save triggers a full profile reload.
        if (!hasFocus) {
          Member m = new Member();
          m.setId(member.getId());
          m.setNickname(nicknameView.getText().toString().trim());
          saveMember(m);
        }
      }
    });

    emailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          Member m = new Member();
          m.setId(member.getId());
          m.setEmail(emailView.getText().toString().trim());
          saveMember(m);
        }
      }
    });

    companyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          Member m = new Member();
          m.setId(member.getId());
          m.setCompanyname(companyView.getText().toString().trim());
          saveMember(m);
        }
      }
    });

    positionView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          Member m = new Member();
          m.setId(member.getId());
          m.setPosition(positionView.getText().toString().trim());
          saveMember(m);
        }
      }
    });
  }

  /**
   * 解绑提示
   */
  public final void confirmUnbind(final String openId) {
    // Unbinds only after Ensure is pressed. Cancel just dismisses the dialog.
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(getString(R.string.kindly_reminder));
    b.setMessage("你确定解除绑定吗");

    b.setPositiveButton(getString(R.string.Ensure),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog,
                              int which) {
            dialog.dismiss();
            unbindWeixin(openId);
          }
        });

    b.setNegativeButton(getString(R.string.Cancel),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    b.create().show();
  }

  /**
   * 提示开启权限
   */
  public final void promptPermissionSettings() {
    // The only button opens this app's system details page, built from a "package" URI with the
    // app's own package name, so the user can grant the permission there.
    new AlertDialog.Builder(context)
        .setTitle(getString(R.string.warm_prompt))
        .setMessage(getString(R.string.permission_photo_tip))
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
          }
        }).show();
  }

  /**
   * 解绑微信
   */
  public final void unbindWeixin(String openId) {
    // Sends an empty form to a URL ending in "/unbind/<code>/<uid>". Everything needed is in the
    // path.
    Map<String, String> parames = new HashMap<String, String>();
    String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/bind/unbind/" + openId + "/"
        + CrashApplication.getInstance().getUid());

    new AuthRequest(getApplicationContext(), Request.Method.POST, url, "unbindWx", parames, "",
        false) {

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        ToastUtil.showCenterToast(MyInfoEditNewActivity.this.context, getString(R.string.binding_activity_defeat));
      }

      @Override
      public void onSuccess(String response) {
        Log.i("result=", response);
        try {
          JSONObject jsonObject = new JSONObject(response);
          if (jsonObject.getInt("code") == 0) {
            ToastUtil.showCenterToast(MyInfoEditNewActivity.this.context, jsonObject.getString("message"));
            // 清除本地授权信息
            SharedPreferences sp =
                MyInfoEditNewActivity.this.context.getSharedPreferences("wxAccessToken", Activity.MODE_PRIVATE);
            // After a successful unbind it wipes the "wxAccessToken" preferences, so no stored
            // WeChat token remains. commit writes synchronously before the profile reload starts.
            sp.edit().clear().commit();
            getServerUser(); // 重新获取用户信息
          } else {
            ToastUtil.showCenterToast(MyInfoEditNewActivity.this.context, jsonObject.getString("message"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtil.showCenterToast(MyInfoEditNewActivity.this.context, getString(R.string.binding_activity_defeat));
        }
      }

    };
  }

  /**
   * 保存资料
   */
  public final void saveMember(Member mb) {

    // 对象转成JSON
    StringWriter sw = new StringWriter();
    // Jackson writes mb to text, which is then reparsed as an org.json object for the request
    // body. The properties it includes depend on how Member is mapped. If serialization fails, an
    // empty JSON object is still posted.
    ObjectMapper mapper = new ObjectMapper();
    JSONObject jsonRootBean = new JSONObject();
    try {
      mapper.writeValue(sw, mb);
      jsonRootBean = new JSONObject(sw.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }

    String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/op/updateUserInfo");
    // Uses the shared Volley queue with the default retry policy, unlike uploadPhoto.
    JsonObjectRequest saveInfoRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRootBean,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject jsonObject) {
            try {
              // Code 0 records "userInfo_is_updated" as "true" on the application, then reloads.
              // If finishAfterSave is 1, that reload is what closes the screen.
              if (jsonObject.getInt("code") == 0) {
                CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
                ToastUtil.showCenterToast(context,
                    getString(R.string.info_updated_success));
                getServerUser();

              } else {
                ToastUtil.showCenterToast(context,
                    getString(R.string.info_updated_failure));
              }
            } catch (Exception e) {// 更新失败
              // Reached when the reply has no integer "code". A pending exit still happens, so the
              // back button does not leave the user stuck.
              if (finishAfterSave == 1) {
                setResult(1);
                finish();
              }
              e.printStackTrace();
            }


          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A network failure also honours a pending exit, with result 1, before showing the failure
        // toast.
        if (finishAfterSave == 1) {
          setResult(1);//返回表明信息有修改
          finish();
        }
        ToastUtil.showCenterToast(context,
            getString(R.string.mimaku_submit_failure));
      }

    });
    CrashApplication.getHttpQueue().add(saveInfoRequest);
  }

  /**
   * 更改生日
   */
  public final void updateBirthday(Map<String, String> parames) {
    // Posts the birthday form fields. Any reply counts as success: the server's code is not
    // checked before marking the profile updated and reloading.
    String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/op/update_birth_save");
    new AuthRequest(context, Request.Method.POST, url, "update_birthday_Save", parames, "", false) {

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        if (finishAfterSave == 1) {
          setResult(1);//返回表明信息有修改
          finish();
        }
        ToastUtil.showCenterToast(MyInfoEditNewActivity.this.context,
            getString(R.string.mimaku_submit_failure));

      }

      @Override
      public void onSuccess(String response) {
        Log.i("TAG", response);
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true"); // 用户信息已更新
        try {
          // getServerUser handles its own reply errors in its callbacks. This catch only covers
          // exceptions thrown while the request is being issued.
          getServerUser();
        } catch (Exception e) {
          if (finishAfterSave == 1) {
            setResult(1);
            finish();
          }
          e.printStackTrace();
        }

      }

    };
  }

  /**
   * 显示绑定中的dialog
   */
  public void showDialg() {
    // Skipped while finishing, because showing a dialog on a window that is closing can fail.
    if (!isFinishing()) {
      if (null == progressDialog) {
        progressDialog = new ProgressDialog(this);
      }
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMessage("正在绑定");
      progressDialog.show();
    }
  }

  /**
   * 选取图片并打开裁剪界面
   */
  public void doCropPhoto() {

    // Recreates the folder and a timestamped crop target the same way openCamera does, then opens
    // the picker-and-crop intent with REQUEST_CROP (1007).
    try {
      //剪切后的文件
      photoDir = Environment.getExternalStorageDirectory().toString() + "/mima96/";
      String photoFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
      File f = new File(photoDir);
      if (!f.exists()) {
        f.mkdirs();
      }
      photoFile = new File(photoDir, photoFileName);
      photoDir = photoDir + photoFileName;
      cropUri = Uri.fromFile(photoFile);//剪切的文件路径
      Intent i = getCropImageIntent();//此处打开一个裁剪界面
      startActivityForResult(i, REQUEST_CROP);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructs an intent for image cropping.
   * 调用系统的裁剪功能，裁剪图片
   */
  public Intent getCropImageIntent() {
    // Reads cropUri, so doCropPhoto must set it first. It asks for a 1:1 crop scaled to 600×600,
    // written as JPEG to cropUri rather than returned inline.
    Intent intent = new Intent("android.intent.action.GET_CONTENT");
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 600);
    intent.putExtra("outputY", 600);
    intent.putExtra("noFaceDetection", true);  // no face detection
    intent.putExtra("scale", true);
    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    return intent;
  }

  /**
   * 取得用户信息
   */
  public void getServerUser() {
    // Fetches the profile for the uid held by the application and redraws every row. It is the
    // single place where member is assigned.
    String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/a2i/uc/member/info/get/"
        + CrashApplication.getInstance().getUid());

    new AuthRequest(context, Request.Method.GET, url, "get_info", false) {

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        // On a network error the spinner is hidden but the scroll view stays as it was. A pending
        // exit still finishes with result 1.
        progressBar.setVisibility(View.GONE);
        if (finishAfterSave == 1) {
          setResult(1);//返回表明信息有修改
          finish();
        }
      }

      @Override
      public void onSuccess(String response) {
        try {
          progressBar.setVisibility(View.GONE);
          JSONObject jsonObject = new JSONObject(response);
          if (jsonObject.getInt("code") == 0) {
            // The scroll view is revealed only for a code-0 reply.
            scrollView.setVisibility(View.VISIBLE);
            // The user object sits under data.user in the reply.
            JSONObject resultJson = jsonObject.getJSONObject("data").getJSONObject("user");

            // json对象转成对象
            ObjectMapper mapper = new ObjectMapper();
            // Without this, any server field missing from Member would make readValue throw, and
            // the catch below would show the connection-failed toast.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            member = mapper.readValue(resultJson.toString(), Member.class);

            usernameView.setText(member.getUsername());
            try {
              ImageLoader.getInstance().displayImage(member.getPhoto(), myPhotoView, imageOptions);
            } catch (Exception e) {
              e.printStackTrace();
            }

            // Certified members get their real name and id shown, the arrow hidden and the
            // certification row disabled. Otherwise both are cleared and the row opens
            // MemeberApplyDialogActivity again.
            if (member.getIsCertification() == true) {// 已经认证
              realNameView.setText(member.getName());// 认证姓名
              idcardView.setText(member.getIdcard());// 认证ID
              gotoView.setVisibility(View.GONE);// 取消‘>’按钮
              memberApplyRow.setEnabled(false);// 认证按钮被禁用
            } else {// 未认证
              realNameView.setText("");// 认证姓名
              idcardView.setText("");// 认证ID
              memberApplyRow.setEnabled(true);// 认证按钮打开
              gotoView.setVisibility(View.VISIBLE);// 显示‘>’按钮
            }

            // Overwrites the field only if the user is not typing in it, or if it is empty, so a
            // reload caused by saving another field keeps the text being edited.
            if (!nicknameView.hasFocus() || nicknameView.length() == 0) {
              nicknameView.setText(member.getNickname());
            }

            // "M" selects the male icon. Any other value, including null, draws the female icon as
            // selected.
            if ("M".equals(member.getGender())) {
              Drawable selectedIcon = getResources().getDrawable(R.drawable.enroll_man);
              selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());

              Drawable unselectedIcon = getResources().getDrawable(R.drawable.enroll_wm);
              unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());

              manView.setCompoundDrawables(selectedIcon, null, null, null);
              womanView.setCompoundDrawables(unselectedIcon, null, null, null);
              isMale = true;
            } else {
              Drawable unselectedIcon = getResources().getDrawable(R.drawable.enroll_wm);
              unselectedIcon.setBounds(0, 0, unselectedIcon.getMinimumWidth(), unselectedIcon.getMinimumHeight());

              Drawable selectedIcon = getResources().getDrawable(R.drawable.enroll_man);
              selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
              manView.setCompoundDrawables(unselectedIcon, null, null, null);
              womanView.setCompoundDrawables(selectedIcon, null, null, null);
              isMale = false;
            }


            birthdayView.setText(member.getBirthday());

            // The "unbound" label shows only when the mobile number is not validated. The number
            // itself is written either way.
            if (member.getIsMobileValidation()) {// 手机绑定
              unbindView1.setVisibility(View.GONE);
            } else {// 手机未绑定
              unbindView1.setVisibility(View.VISIBLE);
            }
            phoneView.setText(member.getMobilephone());

            // When WeChat is bound, the row shows the WeChat nickname. Otherwise the text is
            // cleared and the unbound label appears.
            if (member.getIsWxBind()) {// 微信已经绑定
              wxView.setText(member.getWxnickname());
              unbindView2.setVisibility(View.GONE);
            } else {
              wxView.setText("");
              unbindView2.setVisibility(View.VISIBLE);
            }

            if (!emailView.hasFocus() || emailView.length() == 0) {
              emailView.setText(member.getEmail());
            }

            // An empty city leaves the placeholder text and its colour untouched. Any other value,
            // including null, is written and recoloured dark grey.
            if (!"".equals(member.getCity())) {
              cityView.setText(member.getCity());
              cityView.setTextColor(Color.parseColor("#333333"));
            }

            if (!"".equals(member.getIndustry())) {
              industryView.setText(member.getIndustry());
              industryView.setTextColor(Color.parseColor("#333333"));
            }

            if (!companyView.hasFocus() || companyView.length() == 0) {
              companyView.setText(member.getCompanyname());
            }
            if (!positionView.hasFocus() || positionView.length() == 0) {
              positionView.setText(member.getPosition());
            }

            // This is the normal exit after the back button or back key has saved changes: the
            // refresh has finished, so the screen closes with result 1.
            if (finishAfterSave == 1) {
              setResult(1);//返回表明信息有修改
              finish();
            }
          } else {
            // A nonzero code only shows the server's message. A pending exit is not performed on
            // this path.
            Toast.makeText(MyInfoEditNewActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
          }
        } catch (Exception e) {
          // Parsing or mapping failures hide the spinner, honour a pending exit and show the
          // connection-failed toast.
          progressBar.setVisibility(View.GONE);
          if (finishAfterSave == 1) {
            setResult(1);//返回表明信息有修改
            finish();
          }
          e.printStackTrace();
          ToastUtil.showBottomToast(MyInfoEditNewActivity.this.context, getString(R.string.connect_failed_toast));
        }
      }

    };
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Dispatches on the resultCode the child screen returns, not on requestCode. Each child
    // returns the same number it was started with: 1, 2, 3, 4, 11 or 12. RESULT_CANCELED (0)
    // matches no case, so backing out of a child screen does nothing.
    super.onActivityResult(requestCode, resultCode, data);
    switch (resultCode) {
      case 1:// 从照相机选取图片
        if (data != null) {
          try {
            Bundle extras = data.getExtras();
            // The picker returns the chosen image's file path in the "result" extra.
            String imgpath = extras.getString("result");
            // decodeFile returns null for an unreadable path, and createBitmap then throws. The
            // catch tells the user, and neither the preview nor the upload happens. The same
            // applies before the member is loaded.
            Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(imgpath));
            myPhotoView.setImageBitmap(bitmap);
            // The preview is set before the server confirms the upload. uploadPhoto decodes the
            // file again on success.
            uploadPhoto(member.getId(), imgpath);
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
          }
        }

        break;
      // 手机更改成功
      case 2:
        getServerUser();
        break;
      case 3:// 会员认证结束,刷新页面
        getServerUser();
        break;
      // 生日
      case 4:
        // Birthdays arrive as "y-m-d" text. For example "a-b-c" gives birth_y "a", birth_m "b" and
        // birth_d "c", each split again from the same string.
        boolean islunar = data.getBooleanExtra("isLunar", false);
        if (islunar) {
          // For a lunar date the server receives the solar equivalent with is_lunar "true", while
          // the row shows the "birthday" extra exactly as returned.
          String solarBrithday = data.getStringExtra("solarBirthday");
          Map<String, String> params = new HashMap<String, String>();
          params.put("uid", "" + CrashApplication.getInstance().getUid());
          params.put("is_lunar", "" + islunar);
          params.put("birth_y", "" + solarBrithday.split("-")[0]);
          params.put("birth_m", "" + solarBrithday.split("-")[1]);
          params.put("birth_d", "" + solarBrithday.split("-")[2]);
          updateBirthday(params);
          birthdayView.setText(data.getStringExtra("birthday"));
        } else {// 非农历
          if (data.getStringExtra("birthday") != null) {
            // A solar date "a-b-c" is shown as a年b月c日 and saved with is_lunar "false".
            birthdayView.setText(data.getStringExtra("birthday").split("-")[0] + "年"
                + data.getStringExtra("birthday").split("-")[1] + "月" + data.getStringExtra("birthday").split("-")[2] + "日");

            String solarBrithday = data.getStringExtra("birthday");
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", "" + CrashApplication.getInstance().getUid());
            params.put("is_lunar", "" + islunar);
            params.put("birth_y", "" + solarBrithday.split("-")[0]);
            params.put("birth_m", "" + solarBrithday.split("-")[1]);
            params.put("birth_d", "" + solarBrithday.split("-")[2]);
            updateBirthday(params);
          }
        }
        break;
      // 所在城市
      case 11:
        if (data != null) {
          // The row shows province and city names joined by a space. The save sends the city id as
          // a string and the province id as an int, each defaulting to 0 if the extra is missing.
          cityView.setText(data.getStringExtra("pName").toString() + " " + data.getStringExtra("cName").toString());
          cityView.setTextColor(Color.parseColor("#333333"));
          int city = data.getIntExtra("cId", 0);
          int province = data.getIntExtra("pId", 0);
          Member m = new Member();
          m.setId(member.getId());
          m.setCity("" + city);
          m.setProvince(province);
          saveMember(m);
        }
        break;
      // 所在行业
      case 12:
        if (data != null) {
          // The row shows postName. pId is saved as the industry string and postId as industryExt.
          industryView.setText(data.getStringExtra("postName").toString());
          industryView.setTextColor(Color.parseColor("#333333"));
          int industry = data.getIntExtra("pId", 0);
          int industryExt = data.getIntExtra("postId", 0);
          Member m = new Member();
          m.setId(member.getId());
          m.setIndustry("" + industry);
          m.setIndustryExt(industryExt);
          saveMember(m);
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be inflated before bindViews, and context and imageOptions must be set
    // before getServerUser, because its callbacks use both.
    setContentView(R.layout.myinfo_new_edit);
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");

    // Shows the loading drawable while fetching and camera1 for an empty or failed URL. Images are
    // cached in memory and on disk.
    imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading)
        .showImageForEmptyUri(R.drawable.camera1)
        .showImageOnFail(R.drawable.camera1)
        .cacheInMemory(true)
        .cacheOnDisk(true).build();
    // Set before setupListeners and getServerUser, because the request constructors and handlers
    // read context.
    context = MyInfoEditNewActivity.this;
    bindViews();
    setupListeners();
    getServerUser();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("myinfor_refresh");
    // Only "myinfor_refresh" is accepted. Each registration here is undone in onDestroy.
    registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the single registration in onCreate. Unregistering a receiver that is not
    // registered throws IllegalArgumentException.
    unregisterReceiver(refreshReceiver);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Countly session tracking begins in onStart and ends in onStop, so it only counts time while
    // the screen is visible.
    Countly.sharedInstance().onStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Countly.sharedInstance().onStop();
  }

  /**
   * 物理硬件返回键监听，已取得member资料时保存修改并给上一个activity传resultCode 1
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A repeat count of 0 means holding the key down acts only once. The save-and-exit tree is the
    // same as the header back button's. When member is null nothing is sent or finished here.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断是否是返回键，不是的话跳过执行下面
      //点击的是返回键，
      if (member != null) {//有基本的资料传递过来
        if (!nicknameView.getText().toString().equals(member.getNickname())) {
          finishAfterSave = 1;
          if (!emailView.getText().toString().equals(member.getEmail())) {
            if (!companyView.getText().toString().equals(member.getCompanyname())) {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {

                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                saveMember(mmb);
              }
            } else {

              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setEmail(emailView.getText().toString().trim());
                saveMember(mmb);
              }
            }
          } else {
            if (!companyView.getText().toString().equals(member.getCompanyname())) {

              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                saveMember(mmb);
              }
            } else {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setNickname(nicknameView.getText().toString().trim());
                saveMember(mmb);
              }
            }
          }
        } else {
          finishAfterSave = 1;
          if (!emailView.getText().toString().equals(member.getEmail())) {
            if (!companyView.getText().toString().equals(member.getCompanyname())) {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setCompanyname(companyView.getText().toString().trim());
                saveMember(mmb);
              }
            } else {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setEmail(emailView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setEmail(emailView.getText().toString().trim());
                saveMember(mmb);
              }
            }
          } else {
            if (!companyView.getText().toString().equals(member.getCompanyname())) {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setCompanyname(companyView.getText().toString().trim());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setCompanyname(companyView.getText().toString().trim());
                saveMember(mmb);
              }
            } else {
              if (!positionView.getText().toString().equals(member.getPosition())) {
                Member mmb = new Member();
                mmb.setId(member.getId());
                mmb.setPosition(positionView.getText().toString().trim());
                saveMember(mmb);
              } else {
                // No field changed, so it closes at once with result 1 and sends no request.
                setResult(1);//返回表明信息有修改
                finish();
              }
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Code 0 comes from the camera row's permission request. A single granted result opens the
    // camera directly.
    if (requestCode == SELECT_CAMER && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      openCamera();
    }
    // Request code 111 leads to the crop picker on grant and a "Permission Denied" toast
    // otherwise.
    if (requestCode == REQUEST_CROP_PERMISSION) {
      // 再次判定权限
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        //允许打开截图界面
        doCropPhoto();
      } else {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
      }
    } else if (requestCode == cameraPermissionRequest) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openCamera();
      } else {
        Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
      }
    }
    // The framework handler runs after this activity's own branches.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * 调用系统裁剪界面裁剪指定图片
   */
  public void startPhotoZoom(Uri uri) {
    // Crops the given image to a 1:1, 600×600 JPEG written to cropUri, with request code 5.
    // cropUri must already be set by openCamera or doCropPhoto, or the output extra is null.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 600);
    intent.putExtra("outputY", 600);
    intent.putExtra("return-data", false);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    startActivityForResult(intent, 5);
  }
}
