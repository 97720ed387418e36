package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.ActivityStack;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9AssociateChooseActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CpAnimalActivity;
import net.syrivik.mima96.activity.cp.V9CpQuanxiActivity;
import net.syrivik.mima96.activity.em.V9Em20241111InviteActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.V9MaterialPhotoListActivity;
import net.syrivik.mima96.activity.my.V9MyAddressListActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.teacher.TeacherInforActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.util.AlipayUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Most state lives in public fields, and the WebView callbacks and JsBridge read and write these
 * same fields, so a value set by one path, such as shareSource or the share texts, is what a later
 * share uses.
 */
public class V9TravelWebViewActivity extends Activity {
    /**
     * The activity itself, used as the Context for dialogs and intents and cast back to Activity
     * in callPhone.
     */
    public Context context = this;
    /**
     * Read from the "show_close" extra in onCreate before initView unboxes it; when true the back
     * arrow is hidden and the close button shown.
     */
    public Boolean showClose;
    /**
     * Shared by dialogBuy and show, and each call overwrites it with a freshly inflated layout.
     */
    public View dialogView;
    public Button commitButton;
    public Button cancelButton;
    /**
     * Read inside the commit and cancel listeners, so those listeners act on whichever dialog
     * dialogBuy built last.
     */
    public AlertDialog buyDialog;
    public RelativeLayout recordLayout;
    public RelativeLayout cancelLayout;
    public RelativeLayout saveLayout;
    public AlertDialog shareDialog;
    /**
     * Request codes for the permission and file-chooser flows; onRequestPermissionsResult and
     * onActivityResult branch on these values, and any other code goes to the superclass.
     */
    public static final  int REQUEST_PHONE_PERMISSION = 1;
    public static final  int REQUEST_LOCATION_PERMISSION = 2;
    public static final  int REQUEST_SHARE_PERMISSION = 3;
    public static final  int MODE_NONE = 0;
    public static final  int REQUEST_CAMERA_PERMISSION = 4;
    public static final  int REQUEST_FILE_CHOOSER = 100;
    /**
     * Set by onShowFileChooser and answered, then cleared, by onActivityResult; the page's file
     * input waits until this callback receives a value.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Set by openFileChooser in the chrome client.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * While true, onPageFinished returns at once, leaving the loading views as they are and
     * skipping the markup hand-off to JsBridge.
     */
    public boolean pageHandled =false;

    public ImageButton backButton;
    public ImageButton closeButton;
    public ProgressBar loadingBar;
    public LinearLayout reloadLayout; //刷新页面
    public TextView titleView;
    public ImageView reloadButton;

    public ImageView shareButton;


    public WebView webView;

    /**
     * The "url" extra, with "&user_id=" and the current uid appended in onCreate when it contains
     * "act=getUserId".
     */
    public String launchUrl;
    /**
     * The page's own title from onReceivedTitle; the header shows it only when titleExtra is
     * blank.
     */
    public String htmlTitle;
    /**
     * The "title" extra; when not blank it wins over the page title in the header and is passed on
     * to the course web view.
     */
    public String titleExtra;
    /**
     * Title used by shareWebPage: the page title, or titleExtra when the page reports an empty
     * title.
     */
    public String webTitle ="";
    /**
     * The "isShare" extra; when true the share button is shown and shareLink comes from the
     * "shareUrl" extra instead of launchUrl.
     */
    public Boolean isShare;
    public String shareLink;
    /**
     * Share texts filled by JsBridge.showSource from the page's body attributes and read by
     * shareWithOneKey; values from an earlier page stay until a later page overwrites them.
     */
    public String shareTitle;
    public String shareBody;
    public String shareUrl;
    /**
     * Used by shareWithOneKey as the share image URL.
     */
    public String shareIcon;
    public String shareImage;

    /**
     * Set to "0", "1" or "2" by the share links before any permission request, so the same value
     * is still there when onRequestPermissionsResult resumes the share; it is also saved as
     * "record_id".
     */
    public String shareSource ="";

    public TextView customerServiceView;

    public RelativeLayout navigationBar;
    public Member memberInfo;

    /**
     * Read from the application in onCreate before loadWebView, and appended by showSource to the
     * page's share link.
     */
    public int memberId;
    /**
     * From the "needLocation" extra; when true onCreate asks for fine location and does not ask
     * for the camera.
     */
    public Boolean needLocation = false;
    public Boolean needFile = false;
    /**
     * Set true when CALL_PHONE is found granted in onCreate or granted later in
     * onRequestPermissionsResult.
     */
    public boolean phonePermitted;

    /**
     * Shows a prompt explaining the location permission; its only button opens this app's system
     * details page, where permissions can be changed by hand. The dialog stays cancelable, so back
     * or an outside tap also closes it.
     */
    public final void showLocationDialog(){
        new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle( getString(R.string.warm_prompt) )
                .setMessage( getString(R.string.permission_location_tip) )
                .setPositiveButton( getString(R.string.ok) , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The action string is the one behind
                        // Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the "package" URI
                        // built from getPackageName points the settings screen at this app.
                        Intent localIntent = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", getPackageName(), null));
                        V9TravelWebViewActivity.this.startActivity(localIntent);
                    }
                })
                .show();
    }
    /**
     * Same settings prompt as showLocationDialog but with the phone text;
     * onRequestPermissionsResult shows it when CALL_PHONE is refused.
     */
    public final void showPhoneDialog(){
        new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle( getString(R.string.warm_prompt) )
                .setMessage( getString(R.string.permission_phone_tip) )
                .setPositiveButton( getString(R.string.ok) , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent localIntent = new Intent(
                                "android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", getPackageName(), null));
                        V9TravelWebViewActivity.this.startActivity(localIntent);
                    }
                })
                .show();
    }

    /**
     * Dials only when CALL_PHONE is already granted; otherwise it asks for it under
     * REQUEST_PHONE_PERMISSION and returns, and on a grant onRequestPermissionsResult calls this
     * method again with the customer-service number literal rather than the phoneNo passed here.
     */
    public void  callPhone(String phoneNo){
        //兼容6.0以上版本的拨打电话权限申请
        if (Build.VERSION.SDK_INT >= 23) {
            //检查是否有某个权限            返回结果为 授权 或 拒绝
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，可以申请这个权限
                ActivityCompat.requestPermissions(V9TravelWebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_PERMISSION );
            } else {
                // 已被赋权选择允许，执行拨打操作
                dialPhone(phoneNo);
            }
        } else {
            //申请Android版本低于6.0
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 询问用户授予权限
                if ( ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) { // true 曾经拒绝过，但是没有勾选不再提示这个选项
                    // When a rationale should be shown, the user has refused before, so instead of
                    // asking again this branch shows a toast and sends the user to the app's
                    // settings page.
                    Toast.makeText(context,"请授权！", Toast.LENGTH_LONG).show();
                    //直接跳到权限设置界面
                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                    startActivity(localIntent);

                } else {

                    // 没有权限，可以申请这个权限
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_PERMISSION);
                }
            } else {
                //已经赋权 执行 拨打电话
                dialPhone(phoneNo);
            }
        }

    }

    /**
     * Starts ACTION_CALL, which places the call without a dialer step and needs CALL_PHONE, so
     * callers reach it only after callPhone has seen the permission granted.
     */
    public final void dialPhone(String phoneNo){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL); // 意图：action动作；call是直接拨打
        // The number becomes a tel: URI, for example "4000000000" gives "tel:4000000000".
        intent.setData(Uri.parse(  "tel:" +phoneNo  )); // 动作方向为去拨打电话
        startActivity(intent);

    }

    /**
     * Records a TO_APP_RECHARGE analytics event with version, platform and source "webview", then
     * opens V9BuyVipActivity with productType "webview"; the recharge link in
     * shouldOverrideUrlLoading opens the same screen with "home" and records no event.
     */
    public final void openBuyVip(){
        Map<String, Object> mapCountly=new HashMap<String, Object>();
        mapCountly.put("appVersion","Android" + CrashApplication.version);
        mapCountly.put("appPlat","Android");
        mapCountly.put("countlySource","webview");
        // The trailing 1 is the event count passed to Countly.
        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", mapCountly, 1);
        Bundle extras = new Bundle();
        Intent now= new Intent(context, V9BuyVipActivity.class);
        extras.putString("productType", "webview");
        now.putExtras(extras);
        startActivity(now);
    }
    /**
     * Removes this activity through ActivityStack; the View argument is not read.
     */
    public void backEvent(View view) {
        ActivityStack.getInstance().finishActivity(this);
    }
    /**
     * Must run after initView, because customerServiceView is only looked up there.
     */
    public void bindEvents() {
        //联系客服
        customerServiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // A tap goes through callPhone, so the first tap may only raise the permission
               // request and the call then happens from onRequestPermissionsResult.
               callPhone("4000000000");
            }
        });
    }

    /**
     * Builds a new non-cancelable buy prompt on each call, replacing the stored view, buttons and
     * dialog. Commit opens the purchase screen and closes the prompt only when a network is
     * available; offline it shows a toast and leaves the prompt open, and cancel just closes it.
     */
    public  void dialogBuy(){
        dialogView= LayoutInflater.from(context).inflate(R.layout.buy_dialog,null);
        commitButton=(Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton=(Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    openBuyVip();
                    buyDialog.dismiss();
                }else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });

        builder.setView(dialogView);
        buyDialog=builder.create();
        // With cancel turned off, back and outside taps do nothing, so the two buttons are the
        // only ways out.
        buyDialog.setCancelable(false);
        // Shows the prompt only when the app is in the foreground and this activity is not
        // finishing, so no dialog is attached to a screen that is going away.
        if(CrashApplication.isForeground(this) && !this.isFinishing()  && !buyDialog.isShowing()){
            buyDialog.show();
        }
    }

    /**
     * Wires the back and close buttons, then loads the stored user. Back steps through WebView
     * history and finishes only when there is none; close always finishes. loadWebView calls this,
     * so each reload sets the listeners again and parses the user again.
     */
    public void initUser() {

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 判断用户是否已经登录
        String infor = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        // 获取用户信息
        if (StringUtils.isNotEmpty(infor)) {
            // The stored text is first parsed as JSON and then handed to Jackson as a string; any
            // parse or mapping error is only printed, leaving memberInfo as it was, which is null
            // on the first load.
            try {
                JSONObject user = new JSONObject(infor);
                ObjectMapper mapper = new ObjectMapper();
                // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets stored keys that Member has no field
                // for be skipped instead of failing the whole read.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                this.memberInfo = mapper.readValue(user.toString(), Member.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up the views and sets the first loading state from network availability at this
     * moment: online shows the progress bar, offline shows the reload button. showClose must
     * already be set, since it is unboxed here.
     */
    public void initView() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.closeButton = (ImageButton) findViewById(R.id.close_btn);
        this.navigationBar = (RelativeLayout) findViewById(R.id.rl_navigation);

        this.reloadLayout = (LinearLayout) findViewById(R.id.repload_page_ll);
        this.titleView = (TextView) findViewById(R.id.empty_layout_title);

        this.reloadButton = (ImageView) findViewById(R.id.reload_page_btn);
        this.loadingBar = (ProgressBar) findViewById(R.id.page_view_progressBar);
        this.shareButton = (ImageView) findViewById(R.id.share_infor);


        if (NetworkUtils.isNetworkAvailable(this.context)) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.reloadButton.setVisibility(View.GONE);
        } else {
            this.loadingBar.setVisibility(View.GONE);
            this.reloadButton.setVisibility(View.VISIBLE);
        }

        // With the back arrow hidden, the close button is the only header control, and it finishes
        // the activity instead of stepping back through history.
        if (showClose) {
            this.backButton.setVisibility(View.GONE);
            this.closeButton.setVisibility(View.VISIBLE);
        }

        this.customerServiceView = (TextView) findViewById(R.id.kefu_btn);

    }


    /**
     * Runs from onCreate and again from reloadPageEvent. It sets the header and share button,
     * configures the WebView, installs the URL-routing client and the chrome client, starts
     * loading launchUrl, and registers JsBridge.
     */
    public void loadWebView() {
        initUser();

        if(StringUtils.isNotBlank(titleExtra)){
            this.titleView.setText(titleExtra);
        }
        // The share button appears when launchUrl contains a fixed host prefix or the isShare
        // extra was true; launchUrl must be non-null here, as the "url" extra is required.
        if(this.launchUrl.contains("https://em.vendor.example")||this.isShare ==true){
            this.shareButton.setVisibility(View.VISIBLE);
        }else {
            this.shareButton.setVisibility(View.GONE);
        }

        this.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 shareWebPage(); // 分享
            }
        });

        this.webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be on both for the pages and for the javascript: call that
        // onPageFinished uses to reach JsBridge.
        this.webView.getSettings().setJavaScriptEnabled(true); //设置使用够执行JS脚本
        this.webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL); //设置字体

        this.webView.getSettings().setDomStorageEnabled(true);
        // File access and geolocation are enabled here; geolocation prompts are answered by
        // onGeolocationPermissionsShowPrompt in the chrome client below.
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // while blocking the riskier kinds.
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //设置在webView 中不调用外部浏览器进行页面跳转
        WebViewClient client = new WebViewClient() {
            // Each time a page finishes, the loading and reload views are hidden and the web view
            // shown, then the page is asked to pass its markup to local_obj.showSource so the
            // share fields can be read from its body tag.
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面装载成功
                if (pageHandled) {
                    return;
                }
                webView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                reloadButton.setVisibility(View.GONE);
                // innerHTML of the html element holds the head and body markup but not the html
                // tag itself, so showSource still finds the "<body" text it splits on.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");


            }
            //重写shouldOverrideUrlLoading 函数
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("webview url",url);
                // The "&user_id=" check keeps the reload from matching again, for example
                // "a?act=getUserId" becomes "a?act=getUserId&user_id=57" once, and that reloaded
                // URL then falls through.
                if (url.contains("act=getUserId")&& !url.contains("&user_id=")) {
                    url = url +"&user_id=" + CrashApplication.getInstance().getUid();
                    view.loadUrl(url); // 后面加上user_id
                    return true;
                } else if (url.startsWith("weixin://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (AlipayUtil.isAlipay(url)){
                    AlipayUtil.goAlipays(V9TravelWebViewActivity.this, url);
                    return true;
                } else if (url.contains("mobile://fm_home")){ //跳FM主页
                    Intent intent = new Intent(context, V9FMHomeActivity.class);
                    startActivity(intent);
                    return true;
                } else if(url.contains("mobile://fm_album")){ //跳FM专辑
                    String productId = url.split("albumId=")[1].split("&")[0];
                    Log.i("webview productId",productId);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid",Integer.valueOf(productId));//专辑id
                    startActivity(intent);
                    return true;
                } else if(url.contains("mobile://act_detail")){ //跳活动详情
                    String activityId = url.split("actId=")[1];
                    Log.i("webview productId",activityId); //活动详情 actId
                    Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                    intent.putExtra("activityId", Integer.valueOf(activityId));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }else if(url.contains("mobile://act_home")){//跳学宫首页  讲座列表
                    // Splitting with limit -1 keeps a trailing empty piece, so a URL ending in
                    // "collegeId=" yields "" instead of a one-element array; that blank value
                    // becomes "-1" and is sent as "series=-1".
                    String collegeId = url.split("collegeId=", -1)[1];
                    if(!StringUtils.isNotBlank(collegeId)){
                        collegeId = "-1";
                    }
                    Log.i("webview productId",collegeId);
                    Intent intent = new Intent(context, V9ActivityListActivity.class);
                    intent.putExtra("series","series=" + collegeId);
                    intent.putExtra("title", getString(R.string.college_college));
                    intent.putExtra("sid", -1);
                    intent.putExtra("id", 0);
                    startActivity(intent);
                    return true;
                }else if(url.contains("mobile://js_list")){ //讲师列表
                    // Everything after "xyLabel=" is passed on as the label, with companyId fixed
                    // at "0".
                    String xyLabel = url.split("xyLabel=")[1];
                    Log.i("webview productId",xyLabel);
                    Intent intent = new Intent(context, V9ZxGuideListActivity.class);
                    intent.putExtra("companyId", "0");
                    intent.putExtra("title", "讲师列表");
                    intent.putExtra("xyLabel", xyLabel);
                    startActivity(intent);
                    return true;
                } else if(url.contains("mobile://at_xy")){
                    String xyLabel = url.split("xyLabel=")[1];
                    Log.i("webview productId",xyLabel);
                    Log.i("webview htmlTitle",htmlTitle);
                    Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                    intent.putExtra("url","https://wx.vendor.example/atxy/" + xyLabel);
                    intent.putExtra("title","");
                    intent.putExtra("shareUrl","https://wx.vendor.example/atxy/wx/"+ xyLabel + "?refid="+ CrashApplication.getInstance().getUid());
                    intent.putExtra("isShare",true);
                    startActivity(intent);
                    return true;
                }else if (url.contains("mobile://sc_img")){
                    String xyLabel = url.split("xyLabel=")[1];
                    Log.i("webview productId",xyLabel);
                    Intent intent = new Intent(context, V9MaterialPhotoListActivity.class);
                    intent.putExtra("xyLabel",xyLabel);
                    startActivity(intent);
                    return true;
                } else if (url.contains("mobile://js_detail")){ //讲师详情
                    // The id is the text after "teacherUserId=" up to the next "&", parsed as an
                    // int and sent with type "1".
                    String teacherUserId = url.split("teacherUserId=")[1].split("&")[0];
                    Integer teacherId =Integer.parseInt(teacherUserId);
                    Intent intent = new Intent(context, TeacherInforActivity.class);
                    intent.putExtra("id",teacherId);//讲师teacherId
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    return true;
                } else if (url.contains("/wap/fm/sound")||url.contains("mobile://fm_track")){
                    int aId=0,tId=0;
                    if (url.contains("mobile://fm_track")){
                        aId = Integer.parseInt(url.split("albumId=")[1].split("&")[0]);
                        tId = Integer.parseInt(url.split("trackId=")[1].split("\\.")[0]);
                    }else if (url.contains("/wap/fm/sound")){
                        aId = Integer.parseInt(url.split("albumId=")[1].split("&")[0]);
                        tId = Integer.parseInt(url.split("sound_")[1].split("\\.")[0]);
                    }
                    Intent intent = new Intent(getApplicationContext(),FMActivity.class); //跳到FM播放界面
                    intent.putExtra("albumId",aId);
                    intent.putExtra("trackId",tId);
                    intent.putExtra("flag",4);//4 跳转到FM播放界面
                    startActivity(intent);
                    return true;
                } else if (url.contains("/fm/album")||url.contains("mobile://fm_album")){ //跳转到专辑详情
                    int aId =0;
                    if (url.contains("mobile://fm_album")){
                        aId = Integer.parseInt(url.split("albumId=")[1].split("&")[0]);
                    }else if (url.contains("/fm/album")){
                        // For web paths the album id is the segment after "/fm/album/" up to any
                        // query, for example "/fm/album/7?from=x" gives 7; the "?" is escaped for
                        // the regex.
                        aId = Integer.parseInt(url.split("/fm/album/")[1].split("\\?")[0]);
                    }
                    Intent intent = new Intent(getApplicationContext(),V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid",aId);
                    startActivity(intent);
                    return true;
                } else if (url.contains("mobile://coupon_index")){//跳转到优惠券中心
                    // 游客状态跳转到登录页面
                    if (CrashApplication.isGuester()){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), V9LoginByWxActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getApplicationContext(), V9CouponCenterActivity.class);
                        startActivity(intent);
                    }
                    return true;
                } else if (url.contains("vipcard")){
                    if (CrashApplication.isGuester()){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), V9LoginByWxActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getApplicationContext(), V9VipCardActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                    return true;
                }
                else if (url.startsWith("mobile://back")) { // 返回
                    finish();
                    return true;
                }
                // 点击立即开通
                else if (url.contains("mobile://recharge")) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        Intent rechargeIntent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                        rechargeIntent.putExtra("productType", "home");
                        startActivity(rechargeIntent);
                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // 点击活动详情
                else if (url.contains("activity/detail")) {

                    // The activity id is the last "/" segment, for example
                    // ".../activity/detail/305" gives 305.
                    String[] arr = url.split("/", -1);
                    String uuid = arr[arr.length - 1];
                    Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                    intent.putExtra("activityId", Integer.parseInt(uuid));
                    startActivity(intent);
                    return true;
                }
                //跳转到邀请好友页面
                else if (url.contains("mobile://invitation")){
                    Intent intent = new Intent(context, V9InviteFriendActivity.class);
                    startActivity(intent);
                    return true;
                }
                //分享App公告
                else if (url.contains("mobile://app_introduction_share")){
                    // shareSource is set before the permission check so that, if a request is
                    // needed, onRequestPermissionsResult can still tell which share to resume.
                    // Through API 32 the share waits for storage permission; from API 33 onward it
                    // starts at once without asking.
                    shareSource ="0";
                    if (Build.VERSION.SDK_INT <= 32) {
                        boolean grant = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if(grant){
                            //已有存储权限
                            shareWithOneKey(-1);
                        }else {
                            // 申请存储权限
                            ActivityCompat.requestPermissions(V9TravelWebViewActivity.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE_PERMISSION);
                        }
                    } else {
                        shareWithOneKey(-1);
                    }
                    return true;
                }
                else if (url.contains("mobile://mzy")) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
                        Intent intent = new Intent(getApplicationContext(), V9MZYActivity.class);
                        intent.putExtra("from", "ad");
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(), getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // 跳转OH卡页面
                else if (url.contains("mobile://ohcard")) {
                    Intent intent = new Intent(getApplicationContext(), OhCardActivity.class);
                    startActivity(intent);
                    return true;
                }
                else if (url.contains("mobile://count_share")){
                    // Same flow as the app notice share, but recorded as source "2" and shared
                    // with mode 4.
                    shareSource ="2";
                    if (Build.VERSION.SDK_INT <= 32) {
                        boolean grant = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if(grant){
                            //已有存储权限
                            shareWithOneKey(4);
                        }else {
                            // 申请存储权限
                            ActivityCompat.requestPermissions(V9TravelWebViewActivity.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE_PERMISSION);
                        }
                    } else {
                        shareWithOneKey(4);
                    }
                    return true;
                }
                else if (url.contains("mobile://wh_share")){
                    // Same flow again, recorded as source "1" and shared with mode 4.
                    shareSource ="1";
                    if (Build.VERSION.SDK_INT <= 32) {
                        boolean grant = ContextCompat.checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if(grant){
                            //已有存储权限
                            shareWithOneKey(4);
                        }else {
                            // 申请存储权限
                            ActivityCompat.requestPermissions(V9TravelWebViewActivity.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE_PERMISSION);
                        }
                    } else {
                        shareWithOneKey(4);
                    }
                    return true;
                }
                else if (url.contains("mobile://count_start")){
                    // Opens the bottom sheet built by show only when a network is available.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        show();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                else if (url.contains("mobile://cp_buy")){
                    // Everything after "product_id=" is compared as text. "5" and "10" open the
                    // same count screen, "6" to "9" log a COMBINEREPORT_CHOOSETYPE event and go
                    // through toAssociateChoose with the id as mode, "11" needs a network and a
                    // paid member, and "12" opens the animal screen. Any other id does nothing but
                    // is still consumed.
                    String productId = url.split("product_id=")[1];
                    Log.i("webview cp_buy",productId);
                    if("5".equals(productId)){
                        Intent it = new Intent(context, V9CountActivity.class);
                        it.putExtra("flag", 3);
                        startActivity(it);
                    }else if("6".equals(productId)){
                        Map<String, Object> mapCountly=new HashMap<String, Object>();
                        mapCountly.put("appVersion","Android" + CrashApplication.version);
                        mapCountly.put("appPlat","Android");
                        mapCountly.put("countlySource","combine");
                        mapCountly.put("type","Combine");
                        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", mapCountly, 1);
                        toAssociateChoose("6", getResources().getString(R.string.lunma_friend));
                    }else if("7".equals(productId)){
                        Map<String, Object> mapCountly=new HashMap<String, Object>();
                        mapCountly.put("appVersion","Android" + CrashApplication.version);
                        mapCountly.put("appPlat","Android");
                        mapCountly.put("countlySource","combine");
                        mapCountly.put("type","Intimacy");
                        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", mapCountly, 1);
                        toAssociateChoose("7", getResources().getString(R.string.lunma_family));
                    }else if("8".equals(productId)){
                        Map<String, Object> mapCountly=new HashMap<String, Object>();
                        mapCountly.put("appVersion","Android" + CrashApplication.version);
                        mapCountly.put("appPlat","Android");
                        mapCountly.put("countlySource","combine");
                        mapCountly.put("type","WorkReport");
                        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", mapCountly, 1);
                        toAssociateChoose("8", getResources().getString(R.string.lunma_old_age));
                    }else if("9".equals(productId)){
                        Map<String, Object> mapCountly=new HashMap<String, Object>();
                        mapCountly.put("appVersion","Android" + CrashApplication.version);
                        mapCountly.put("appPlat","Android");
                        mapCountly.put("countlySource","combine");
                        mapCountly.put("type","QinziReport");
                        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHOOSETYPE", mapCountly, 1);
                        toAssociateChoose("9", getString(R.string.cp_get_qinzi_report));
                    }else if("10".equals(productId)){
                        Intent it = new Intent(context, V9CountActivity.class);
                        it.putExtra("flag", 3);
                        startActivity(it);
                    }else   if("11".equals(productId)){
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Paid members go straight to the screen; others get the buy prompt
                            // from dialogBuy.
                            if (CrashApplication.isPaidMember()) {
                                Intent intent = new Intent(context, V9CpQuanxiActivity.class);
                                intent.putExtra("from", "cpinfo");
                                startActivity(intent);
                            } else {
                                dialogBuy();
                            }
                        } else {
                            Toast.makeText(context,R.string.no_network,Toast.LENGTH_SHORT).show();
                        }
                    }else if("12".equals(productId)){
                        Intent it = new Intent(context, V9CpAnimalActivity.class);
                        it.putExtra("flag", 3);
                        startActivity(it);
                    }
                    return true;
                }
                //跳转合集页面
                else if (url.contains("mobile://column_index")) {
                    try {
                        // commit writes "page"="package" synchronously, so the value is already
                        // stored when MainActivityV9 is started with the "page" extra. Any
                        // exception is dropped and the URL is still consumed.
                        SharedPreferences sp = context.getSharedPreferences("xx", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("page", "package");
                        editor.commit();
                        Intent mainPage = new Intent(context, MainActivityV9.class);
                        mainPage.putExtra("page", "xx");
                        startActivity(mainPage);

                    } catch (Exception ignored) {
                    }
                    return true;
                }
                else if (url.contains("mobile://column_detail")) {
                    try {
                        int columnId = Integer.parseInt(url.split("id=")[1]);
                        Intent i = new Intent(context, V9FMPackageDetailActivity.class);
                        i.putExtra("isOrder", false);
                        i.putExtra("packageId", columnId);
                        i.putExtra("title", "");
                        startActivity(i);
                    } catch (Exception ignored) {
                    }
                    return true;
                }
                //去Em20241111Invite页面
                else if(url.contains("mobile://em_20241111_invite")){
                    Intent intent = new Intent(context, V9Em20241111InviteActivity.class);
                    startActivity(intent);
                    return true;
                }
               //去地址列表页（个人中心）
                else if (url.contains("mobile://address")){
                    Intent intent = new Intent(context, V9MyAddressListActivity.class);
                    startActivity(intent);
                    return true;
                }
                //去小鹅课程详情页面
                else if(url.contains("h5.xiaoeknow.com")){
                    Intent intent = new Intent(context, XiaoeWebViewActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("title",titleExtra);
                    startActivity(intent);
                    return true;
                }
                // Unmatched URLs go to the default WebViewClient method, which returns false, so
                // the WebView loads them itself.
                Log.i("url==",url);
                return super.shouldOverrideUrlLoading(view, url);
                }
        };

        // 解决 Upload file操作无法上传的问题
        WebChromeClient wvcc = new WebChromeClient() {

            // Not an override of the public WebChromeClient API; it stores uploadMsg in
            // uploadCallback and opens an image-only chooser under the same request code that
            // onShowFileChooser uses.
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadCallback = uploadMsg;
                Intent oFC = new Intent(Intent.ACTION_GET_CONTENT);
                oFC.addCategory(Intent.CATEGORY_OPENABLE);
                oFC.setType("image/*");// 这里使用image 是因为 从图库中选择，
                // 如果video，需要到视频库中才能选择
                startActivityForResult(
                        Intent.createChooser(oFC, "完成操作需要使用"),
                        REQUEST_FILE_CHOOSER);

            }

            // Asks the user on behalf of the requesting origin, shown as the title. OK, Cancel and
            // a back-cancel each answer the callback once, and retain is false, so the WebView
            // asks again on a later request.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(origin)
                        .setMessage(getString(R.string.permission_location_tip))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // Left empty, so the progress bar does not follow load progress; it is hidden only
            // when onPageFinished runs.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // Keeps the page title and derives the share title: with titleExtra "Guide" and page
            // title "Home" the header shows "Guide" and webTitle is "Home"; with a blank
            // titleExtra the header shows the page title instead.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                htmlTitle = title;
                if("".equals(title)){
                    webTitle = titleExtra;
                }else {
                    webTitle  = title;
                }

                if(StringUtils.isNotBlank(titleExtra)){
                    titleView.setText(titleExtra);
                }else{
                    titleView.setText(htmlTitle);
                }
                Log.i("webview title",title);
                Log.i("webview sharetitle",webTitle);

            }

            //表示选择文件
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.i("vw.onShowFileChooser", "onShowFileChooser");
                fileCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER);
                return true;
            }

            // Confirms every JavaScript alert at once without showing it, so alert() returns
            // immediately and the user sees no message.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                result.confirm();
                return true;
            }
        };
        // The chrome client is installed before the load starts, so the title, file-chooser and
        // geolocation callbacks apply from the first page.
        this.webView.setWebChromeClient(wvcc);

        this.webView.requestFocus();
        loadurl(this.webView, this.launchUrl);
        this.webView.setWebViewClient(client);

        // 与js交互
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
    }
    /**
     * Receives page markup from onPageFinished and keeps only the attributes of the body tag that
     * follow "share_". For `<body share_title="T" share_desc="D" share_link="L">` the pieces are
     * title, desc and link, giving shareTitle "T", shareBody "D" and shareUrl "L" plus memberId,
     * such as "L7". A piece goes to the first keyword it contains, checked as title, desc, link,
     * icon, img.
     */
    public final class JsBridge {

        @JavascriptInterface
        public void showSource(String html) {
            String news[] = html.trim().split("<body")[1].split(">")[0].split("share_");
            for (int i = 0; i < news.length; i++) {
                if (news[i].contains("title")) {
                    shareTitle = news[i].split("title=\"")[1].trim().replace("\"", "");
                } else if (news[i].contains("desc")) {
                    shareBody = news[i].split("desc=\"")[1].trim().replace("\"", "");
                } else if (news[i].contains("link")) {
                    shareUrl = news[i].split("link=\"")[1].trim().replace("\"", "") + memberId ;
                }else if (news[i].contains("icon")) {
                    shareIcon = news[i].split("icon=\"")[1].trim().replace("\"", "") ;
                }else if (news[i].contains("img")) {
                    shareImage = news[i].split("img=\"")[1].trim().replace("\"", "") ;
                }
                // Logs the current share values after every piece, so the early lines can still
                // show null for fields not yet parsed.
                Log.i("sss=", shareTitle +"==" + shareBody +"==" + shareUrl +"==" +shareIcon+"==");
            }

        }
    }
    /**
     * Saves the current user and share texts under SHARE_WEIXI and the mode with shareSource under
     * SHARE_SOURCE, both with commit, before the share sheet opens. The title, body, link and
     * image are what JsBridge last parsed, so a page without share_ attributes leaves them null.
     */
    public final void shareWithOneKey(int modeType) {
        //分享链接
        String shareUrl = this.shareUrl;
        // MobSDK is initialized on every share, before the OnekeyShare object is built and shown.
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置静默分享
        oks.setSilent(true);
        String title = shareTitle;
        String body = shareBody;
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SHARE_WEIXI", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The saved user fields come from CrashApplication's current user at the moment of
        // sharing.
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare",true);
        editor.putString("name",CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year",CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month",CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day",CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title",title);//标题
        editor.putString("body",body);//内容
        editor.putString("url",shareUrl); //网址
        editor.commit();

        //保存分享来源
        SharedPreferences shared= getSharedPreferences("SHARE_SOURCE", MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        // modeType is -1 for the app notice share and 4 for the count and wh shares, saved next to
        // shareSource as record_id.
        edit.putInt("source",modeType);
        edit.putString("record_id",shareSource);
        edit.commit();


        //设置分享标题
        oks.setTitle(title);
        //设置分享内容跳转URL
        oks.setTitleUrl(shareUrl);
        //设置分享内容
        oks.setText(body);
        //设置网络图片的url
        oks.setImageUrl(shareIcon);
        //设置网址
        oks.setUrl(shareUrl);
        //设置赞
        oks.setComment("赞");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("https://www.vendor.example");

        // 启动分享
        oks.show(this);
    }

    /**
     * Thin wrapper over WebView.loadUrl, used by loadWebView for the launch URL.
     */
    public void loadurl(final WebView view, final String url) {
        view.loadUrl(url);
    }

    /**
     * Only REQUEST_FILE_CHOOSER results are handled. parseResult turns the result into a Uri
     * array, or null when the pick was cancelled, so the page's file input gets an answer either
     * way; the callback is then cleared so a later chooser starts fresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileCallback = null;
            }
        }
    }

    /**
     * Reads the extras and asks for permissions before building the screen, then runs initView,
     * loadWebView and bindEvents in that order, because each later step uses views or state from
     * the earlier one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_travel_webview);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);

        // Read before loadWebView so that JsBridge can append it to the share link of the first
        // page.
        memberId = CrashApplication.getInstance().getMemberId();

        getIntent();
        launchUrl = getIntent().getStringExtra("url");
        titleExtra = getIntent().getStringExtra("title");
        // 链接后面加上user_id
        if (this.launchUrl.contains("act=getUserId")) {
            this.launchUrl = this.launchUrl + "&user_id=" + CrashApplication.getInstance().getUid();
        }
        Log.i("webview_url",launchUrl);
        this.showClose = getIntent().getBooleanExtra("show_close",false);
        isShare = getIntent().getBooleanExtra("isShare",false);
        // With isShare the share sheet uses the separate "shareUrl" extra; otherwise it shares the
        // launch URL itself.
        if(isShare){
            shareLink = getIntent().getStringExtra("shareUrl");
        }else {
            shareLink = launchUrl;
        }
        needLocation = getIntent().getBooleanExtra("needLocation",false);
        needFile = getIntent().getBooleanExtra("needFile",false);
        // Location is checked first, so when both extras are true only the location request is
        // made. The location request uses code 0, which onRequestPermissionsResult passes to the
        // superclass.
        if (needLocation) {
            requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, 0);
        } else if (needFile) {
            requestPermissionIfNeeded(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
        }

        // Only records an existing grant here; the permission itself is requested later, in
        // callPhone.
        int hasCallPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
            this.phonePermitted = true;
        }

        initView();
        loadWebView();
        bindEvents();
    }



    /**
     * The transient focus request makes other audio players pause briefly; abandoning it right
     * away lets them resume. The saved language is then applied again to this context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager auMgr = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        auMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        auMgr.abandonAudioFocus(null);
        LocaleUtils.applySavedLanguage(this.context);
    }

    // 重写onKeyDown(int keyCode,KeyEvent event)实现Back返回上个网页,而不是退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty grantResults, as when the request was interrupted, counts as a refusal in every
     * branch. A phone grant calls callPhone, which now passes its check and dials; a location
     * grant opens the page share; a camera grant is only logged. Refusals show a toast and a
     * settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PHONE_PERMISSION){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                phonePermitted = true;
                this.callPhone("4000000000");
            }else{
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                // The phone prompt only points to settings, so the call is not retried until
                // callPhone runs again.
                showPhoneDialog();
            }
        }else if(requestCode == REQUEST_LOCATION_PERMISSION){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                shareWebPage();
            }else{
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showStorageDialog();
            }
        }else if(requestCode == REQUEST_SHARE_PERMISSION){
            // shareSource "0" is the app notice share (-1); "1" and "2" share with source 4.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                shareWithOneKey("0".equals(shareSource) ? -1 : 4);
            }else{
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();
                showStorageDialog();
            }
        }else if(requestCode == REQUEST_CAMERA_PERMISSION){
            // On a grant nothing else happens here; the camera is used later by the page through
            // the file chooser.
            Log.i("grantResults.length",grantResults.length + "");
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.i("REQUEST_FILE","权限被允许");
            }else{
                Toast.makeText(getApplicationContext(), "权限被禁止", Toast.LENGTH_SHORT).show();

                showStorageDialog();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Runs all of loadWebView again, which reapplies the settings, clients and bridge and reloads
     * launchUrl from the start; the View argument is not read.
     */
    public void reloadPageEvent(View view) {
        loadWebView();
    }
    /**
     * Builds a bottom-anchored sheet with a save row, a record row and a cancel row; each row
     * closes the sheet if it is showing, after starting its screen.
     */
    public void show() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.my_qrcode_item, null);
        recordLayout = (RelativeLayout) dialogView.findViewById(R.id.record_rl_recommend);
        cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.cancel_rl_recommend);
        TextView saveTxt = (TextView) dialogView.findViewById(R.id.save_txt);
        TextView record = (TextView) dialogView.findViewById(R.id.record);
        saveTxt.setText(getString(R.string.associate_zupu_birthday));
        record.setText(getString(R.string.associate_birthday));
        saveTxt.setTextColor(getResources().getColor(R.color.holo_blue_light));
        record.setTextColor(getResources().getColor(R.color.holo_blue_light));
        saveLayout = (RelativeLayout) dialogView.findViewById(R.id.save_rel);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChooseAddressBookActivity.class);
                startActivity(intent);
                if (shareDialog != null) {
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            }
        });
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), V9CountActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                if (shareDialog != null) {
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog != null) {
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                }
            }
        });
        shareDialog =new AlertDialog.Builder(context, R.style.qrcode_dialog).create();
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // setContentView comes after show, so the inflated layout replaces the AlertDialog's own
        // content once that content is in place.
        shareDialog.show();
        shareDialog.setContentView(dialogView);
    }

    /**
     * Guests get a warning toast and the login screen; signed-in users open the associate chooser
     * with the given type and title.
     */
    public void toAssociateChoose(String mode, String title){
        if (CrashApplication.isGuester()){ // 游客状态去登录
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, V9LoginByWxActivity.class));
        }else {
            Intent intent = new Intent(this, V9AssociateChooseActivity.class);
            intent.putExtra("type", mode);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * A non-cancelable dialog used for refused location, share and camera requests; OK opens this
     * app's settings page and the negative button just closes it.
     */
    public void showStorageDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("权限申请");
        dialog.setMessage("在设置-应用-密码酷-权限中开启存储权限，以正常使用分享功能！");
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        dialog.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Shares the current page rather than parsed share texts: title and text are both webTitle,
     * the links are shareLink, and the image is a fixed icon URL. Four platforms are hidden, and
     * unlike shareWithOneKey it saves nothing to preferences.
     */
    public final void shareWebPage(){
        //分享链接
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        //隐藏部分分享平台
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME); // 隐藏QQ
        oks.addHiddenPlatform(Facebook.NAME);
        oks.addHiddenPlatform(Line.NAME);

        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 设置静默分享
        oks.setSilent(true);
        String title = webTitle;
        //设置分享标题
        oks.setTitle(title);
        //设置分享内容跳转URL
        oks.setTitleUrl(shareLink);
        //设置分享内容
        oks.setText(title);
        //设置网络图片的url
        oks.setImageUrl("https://cdn.vendor.example/img/ic_launcher136.png");
        //设置网址
        oks.setUrl(shareLink); //分享链接
        //设置赞
        oks.setComment("赞");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("https://www.vendor.example");

        // 启动分享
        oks.show(this);
    }
    /**
     * Asks only when the permission is missing and no rationale is due. The rationale flag is true
     * after a plain refusal, so after one refusal this stays silent. It is false both on the first
     * ask and after the user chose not to be asked again, and in that second case the system
     * answers the request with a refusal at once.
     */
    public final void requestPermissionIfNeeded(String permission, int requestCode) {
        boolean grant = ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;
        if (!grant) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                // 曾经拒绝过，不再申请
            }else {
                ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
            }
        }
    }
}
