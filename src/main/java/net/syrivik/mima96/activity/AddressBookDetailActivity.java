/*
 * Shows one address-book contact passed in the launching intent and lets the user act on it: open
 * its report screens, fetch flying-star data, send a birthday wish, invite others, delete the
 * contact, or replace its photo. onResume reloads the contact from the intent and populateViews
 * fills the views. When an edit screen returns result code 1, onActivityResult writes the new
 * contact back into the intent and sets the updated flag, so the back button and back key hand it
 * to the caller with result 1. Photo replacement runs a permission check, then a camera or gallery
 * intent, an optional crop step under request code 5, and finally a multipart upload of photoPath;
 * photoUri and photoPath are set before each launch and must still hold when the result arrives.
 * Server replies are JSON and count as success only when "code" is 0; a successful delete also
 * removes the contact from the local cache and finishes with result code 2.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cache.CacheManager;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.BirthNumerology;
import app.util.ToastUtil;
import app.util.StringBodyRequest;
import app.util.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

/**
 * 通讯录详细界面
 */
public class AddressBookDetailActivity extends Activity {

    /**
     * Log tag for the flying-star URL in ajaxGet; the request tags in ajaxGet and
     * deleteAddressBook are separate local variables that shadow this name.
     */
    public String tag = getClass().getSimpleName();

    /**
     * Starts as the activity itself, but onCreate replaces it with the application context, so
     * every later use of context gets the application context; code that shows dialogs passes
     * AddressBookDetailActivity.this or this instead.
     */
    public Context context = AddressBookDetailActivity.this;
    /**
     * 当前用户（登陆用户）
     */
    public Member currentMember;
    /**
     * 第一次选择头像
     */
    public static final int SELECT_CAMER = 0;

    /**
     * The gallery path in this class reports back under cropRequestCode (1007), and the camera
     * path under SELECT_CAMER, so results never arrive with this value.
     */
    public static final int SELECT_PICTURE = 1;
    /**
     * 相机权限码
     */
    public static final int REQUEST_CAMERA = 0;
    /**
     * 存储权限码
     */
    public static final int REQUEST_WRITE_STORAGE = 111;
    /**
     * 图片uri
     */
    public Uri photoUri;
    /**
     * 相机uri
     */
    public Uri cameraUri;
    /**
     * 图片路径
     */
    public String photoPath;
    /**
     * 相机路径
     */
    public String cameraPhotoPath;
    /**
     * 临时路径
     */
    public String tempPath;

    /**
     * 裁剪请求码
     */
    public final int cropRequestCode = 1007;

    /**
     * 通讯录
     */
    public AddressBook addressBook;
    /**
     * 通讯录管理
     */
    public CacheManager addressBookManager;
    /**
     * 序号
     */
    public TextView numberText;
    /**
     * 头像
     */
    public ImageView infoImage;
    /**
     * 名字
     */
    public TextView nameText;
    /**
     * 类型
     */
    public TextView infoTypeText;
    /**
     * 生日
     */
    public TextView birthdayText;
    /**
     * 背景色字
     */
    public ImageView infoBgImage;
    /**
     * 农历图标
     */
    public ImageView lunarIcon;
    /**
     * 我的信息
     */
    public Button myInfoButton;
    /**
     * 命数报告
     */
    public Button countReportButton;
    /**
     * 流年预订
     */
    public Button reserveButton;
    /**
     * 飞星点击
     */
    public Button flyButton;
    /**
     * 生日祝福
     */
    public Button birthdayWishButton;
    /**
     * 邀请亲友
     */
    public Button inviteButton;
    /**
     * 删除
     */
    public Button removeButton;
    /**
     * 返回
     */
    public ImageButton backButton;

    /**
     * 飞星
     */
    public Fly fly;

    /**
     * 提示框
     */
    public AlertDialog buyDialog;
    /**
     * 确认购买
     */
    public Button commitButton;
    /**
     * 取消购买
     */
    public Button cancelButton;

    public AlertDialog.Builder dialogBuilder;
    /**
     * 购买对话框视图
     */
    public View buyDialogView;

    public PendingIntent pendingIntent;

    public View anchorView;
    /**
     * 图片下载组件
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 缓存头像设置
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    /**
     * 图片加载监听
     */
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();
    /**
     * 是否刷新
     */
    public boolean updated = false;


    /**
     * Starts the Countly session for this screen; it is paired with the onStop call below.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the Countly session that onStart opened.
        Countly.sharedInstance().onStop();
    }

    /**
     * onCreate 生命周期
     *
     * @param savedInstanceState 缓存实例状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // addressBook is not read here; onResume loads it, and the click handlers bound below all
        // dereference it, so they rely on onResume having run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book_detail);
        // From here on context is the application context, for toasts, network checks and the
        // intents started below.
        context = getApplicationContext();
        //获取当前登录用户
        currentMember = CrashApplication.getInstance().getCurrentUser();
        //通讯录缓存
        addressBookManager = new CacheManager(context);
        //初始化控件
        initViews();
        //绑定事件
        bindEvent();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        //返回
        backButton = (ImageButton) findViewById(R.id.back_btn);
        //序号
        numberText = (TextView) findViewById(R.id.number);
        //类型
        infoTypeText = (TextView) findViewById(R.id.info_type);
        //生日
        birthdayText = (TextView) findViewById(R.id.info_birthday);
        //背景色字
        infoBgImage = (ImageView) findViewById(R.id.info_bg_img);
        //阴历图标
        lunarIcon = (ImageView) findViewById(R.id.lunar);
        //头像
        infoImage = (ImageView) findViewById(R.id.info_img);
        //名字
        nameText = (TextView) findViewById(R.id.info_name);
        //我的信息
        myInfoButton = (Button) findViewById(R.id.myinfo_btn);
        //命数报告
        countReportButton = (Button) findViewById(R.id.countReport_btn);
        //生日祝福
        birthdayWishButton = (Button) findViewById(R.id.brithday_wish_btn);
        //邀请亲友
        inviteButton = (Button) findViewById(R.id.invite_btn);
        //删除
        removeButton = (Button) findViewById(R.id.remove_btn);
        // 飞星
        flyButton = (Button) findViewById(R.id.fly_btn);
    }

    /**
     * 绑定事件
     */
    public void bindEvent() {
        // Hands the contact back only after an edit made updated true; otherwise no result is set
        // and the caller gets the default cancelled result. onKeyDown repeats this logic for the
        // hardware back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updated) {
                    Intent data = new Intent();
                    // The result key is lowercase "addressbook", while the incoming contact is
                    // read under "addressBook"; callers must use the matching case for each
                    // direction.
                    data.putExtra("addressbook", addressBook);
                    setResult(1, data);
                }
                finish();
            }
        });

        // The photo picker opens only with a network, because a chosen picture ends in an upload.
        // Dialog item index 1 goes to the gallery flow, and any other index (index 0) goes to the
        // camera flow.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    CharSequence[] items = new CharSequence[]{getString(R.string.fm_photo), getString(R.string.fm_phone)};//item 对话框数组列表，每一个按钮点击后的回调事件
                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(AddressBookDetailActivity.this);
                    localBuilder.setTitle(getString(R.string.address_book_select_icon));
                    localBuilder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                // 打开手机图库
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    // The storage permission is checked only on API 32 (S_V2) and
                                    // below; on newer releases the gallery pick starts at once.
                                    // When a request is made here, onRequestPermissionsResult
                                    // restarts startCropImage under REQUEST_WRITE_STORAGE if
                                    // access is granted.
                                    if (ContextCompat.checkSelfPermission(AddressBookDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        androidx.core.app.ActivityCompat.requestPermissions(AddressBookDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                                        return;
                                    }
                                }
                                startCropImage();
                                return;


                            }
                            // 打开系统相机，请求权限
                            if (!requestCameraPermission()) {
                                // A false return means a camera permission request is now pending;
                                // onRequestPermissionsResult starts the capture if it is granted,
                                // so the capture is not started here.
                                return;
                            }
                            startCameraCapture();
                        }
                    });
                    localBuilder.create();
                    localBuilder.show();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        //我的信息
        myInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other buttons below, this one stops with a toast when there is no
                // network, before any analytics event is recorded.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                //统计打开的次数
                Map<String, Object> segmentation = new HashMap<String, Object>();
                // Each analytics event in this class sends the same three segmentation keys and
                // differs only in the event name.
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "contacts");
                Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_INFO", segmentation, 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("addressBook", addressBook);
                Intent intent = new Intent(context, AddressBookAddActivity.class);
                intent.putExtras(bundle);
                // Request code 1 is not checked on return; onActivityResult reacts to any child
                // that finishes with result code 1 and an "addressbook" extra.
                startActivityForResult(intent, 1);
            }
        });

        // Routes to one of four report screens by two tests: paid membership, and whether the
        // birth date counts as a child's. Unpaid users reach the VIP screens only when all four
        // report flags on the contact are true. Example: unpaid, adult contact, isPersonality true
        // but isLiunian false, so V9CountReportNVipActivity opens with an empty orderId.
        countReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                //统计打开的次数
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "contacts");
                Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_REPORT", segmentation, 1);

                //VIP会员
                if (CrashApplication.isPaidMember()) {
                    //VIP正常成人
                    if (!CrashApplication.isChild(addressBook.getYear(), addressBook.getMonth(), addressBook.getDay())) {
                        // Paid adult: the full report screen gets the date, the name, the whole
                        // contact and its id.
                        Intent in = new Intent().setClass(context, V9CountReportVipActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("year", addressBook.getYear());
                        bundle.putInt("month", addressBook.getMonth());
                        bundle.putInt("day", addressBook.getDay());
                        bundle.putInt("control", 3);
                        bundle.putString("name", addressBook.name);
                        bundle.putSerializable("addressbook", addressBook);
                        bundle.putString("addressbook_id", addressBook.id);
                        bundle.putString("from", "AddressBook");
                        in.putExtras(bundle);
                        startActivity(in);
                    }
                    //VIP儿童
                    else {
                        // Paid child: is_save is true and the lunar flag is passed straight
                        // through; no contact id is sent on this path.
                        Intent in = new Intent().setClass(context, CountReportChildVipActivity.class);
                        // intValue() unboxes the Integer getters, so a contact whose year, month
                        // or day is null throws NullPointerException here; the putInt calls on the
                        // adult paths unbox the same values.
                        in.putExtra("year", addressBook.getYear().intValue());
                        in.putExtra("month", addressBook.getMonth().intValue());
                        in.putExtra("day", addressBook.getDay().intValue());
                        in.putExtra("is_lunar", addressBook.isLunar);
                        in.putExtra("is_save", true);
                        in.putExtra("name", addressBook.name);
                        startActivity(in);
                    }
                }
                //非VIP会员
                else {
                    //非VIP正常成人
                    if (!CrashApplication.isChild(addressBook.getYear(), addressBook.getMonth(), addressBook.getDay())) {
                        //已经生成报告 VIP
                        if (addressBook.getIsPersonality() && addressBook.getIsCareer() && addressBook.getIsInterpersonal() && addressBook.getIsLiunian()) {
                            // All four flags true means the reports were already generated, so
                            // this unpaid adult opens the same screen a paid member would.
                            Intent in = new Intent().setClass(context, V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", addressBook.getYear());
                            bundle.putInt("month", addressBook.getMonth());
                            bundle.putInt("day", addressBook.getDay());
                            bundle.putInt("control", 3);
                            bundle.putString("name", addressBook.name);
                            bundle.putSerializable("addressbook", addressBook);
                            bundle.putString("addressbook_id", addressBook.id);
                            bundle.putString("from", "AddressBook");
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                        //没有生成报告 非VIP
                        else {
                            // Unpaid adult without generated reports: the non-VIP screen gets an
                            // empty orderId in addition to the usual fields.
                            Intent in = new Intent().setClass(context, V9CountReportNVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", addressBook.getYear());
                            bundle.putInt("month", addressBook.getMonth());
                            bundle.putInt("day", addressBook.getDay());
                            bundle.putInt("control", 3);
                            bundle.putString("orderId", "");
                            bundle.putString("name", addressBook.name);
                            bundle.putSerializable("addressbook", addressBook);
                            bundle.putString("from", "AddressBook");
                            bundle.putString("addressbook_id", addressBook.id);
                            in.putExtras(bundle);
                            startActivity(in);
                        }
                    }
                    //非VIP儿童
                    else {
                        // The child path tests the same four flags as the adult path, in a
                        // different order, with the same meaning.
                        if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal() && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                            Intent in = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
                            in.putExtra("year", addressBook.getYear().intValue());
                            in.putExtra("month", addressBook.getMonth().intValue());
                            in.putExtra("day", addressBook.getDay().intValue());
                            in.putExtra("name", addressBook.name);
                            // Both branches put the same value as addressBook.isLunar.
                            if (addressBook.isLunar) {
                                in.putExtra("is_lunar", true);
                            } else {
                                in.putExtra("is_lunar", false);
                            }
                            // is_save is false only on this path, where the reports already exist;
                            // the other child paths pass true.
                            in.putExtra("is_save", false);
                            in.putExtra("addressbook_id", addressBook.id);
                            in.putExtra("orderId", "");
                            startActivity(in);
                        } else {
                            // Unpaid child without generated reports: the plain child report
                            // screen gets the contact id and an empty orderId.
                            Intent intent = new Intent().setClass(context, CountReportChildActivity.class);
                            intent.putExtra("year", addressBook.getYear().intValue());
                            intent.putExtra("month", addressBook.getMonth().intValue());
                            intent.putExtra("day", addressBook.getDay().intValue());
                            intent.putExtra("is_lunar", addressBook.isLunar);
                            intent.putExtra("is_save", true);
                            intent.putExtra("name", addressBook.name);
                            intent.putExtra("addressbook_id", addressBook.id);
                            intent.putExtra("orderId", "");
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Paid members fetch the flying-star data at once; everyone else gets the purchase dialog.
        // This button makes no network check of its own; ajaxGet goes straight to the request.
        flyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isPaidMember()) {
                    ajaxGet();
                } else {
                    // Any exception while building or showing the purchase dialog is printed and
                    // swallowed, so the click never crashes the screen.
                    try {
                        dialogBuy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        birthdayWishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The contact goes along as the "addressBook" extra; no result is expected back.
                Intent intent = new Intent(context, AddressBookBirthdayWishActivity.class);
                intent.putExtra("addressBook", addressBook);
                startActivity(intent);
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                //统计打开的次数
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "contacts");
                Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", segmentation, 1);
                // Opens the share screen in invite mode; the "type" extra value "invite" selects
                // that mode.
                Intent intent = new Intent(context, ShareMimakuActivity.class);
                intent.putExtra("title", "推荐密码酷");
                intent.putExtra("type", "invite");
                startActivity(intent);
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Deletion always goes through the confirmation dialog; triggerDelete at the end
                // of the class is the only path shown that calls deleteAddressBook without it.
                showRemoveDialog();
            }
        });
    }

    /**
     * 对话框购买
     */
    public void dialogBuy() {
        // The buttons are looked up in the inflated view before the dialog exists; their listeners
        // read the buyDialog field only when clicked, after it is assigned below.
        buyDialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) buyDialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) buyDialogView.findViewById(R.id.btn_cancel);

        new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the dialog stays open with a toast, so the user can retry or
                // cancel.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    openRechargePage();//进入充值界面
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Cancel only dismisses; setCancelable(false) below means this and commit are the only
        // ways to close the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });
        // 对话框需要界面的窗口，不能用应用上下文
        buyDialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        // Back presses and outside touches no longer close the dialog.
        buyDialog.setCancelable(false);
        // 在对话框show之前，我们先判断activity是否在前台
        if (CrashApplication.isForeground(this)) {
            // Skipping show() when the activity is not in the foreground avoids attaching a window
            // to a screen the user cannot see.
            if (!buyDialog.isShowing()) {
                buyDialog.show();
            }
        }
        // Set after show() because show() runs the dialog's onCreate, which installs the standard
        // alert layout and would replace any content set earlier. When the activity was not in the
        // foreground, the view is set on a dialog that is never shown.
        buyDialog.setContentView(buyDialogView);
    }


    /**
     * 简单ajax请求
     */
    public void ajaxGet() {
        //统计打开的次数
        Map<String, Object> segmentation = new HashMap<String, Object>();
        // Records the flying-star event before the request, so it counts taps rather than
        // successful loads.
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", segmentation, 1);
        // The contact id is the last path segment; a null id yields the literal text "null" in the
        // path.
        String url = "https://api.mimaku.cn/apiv3/app/a2i/cp/fly/addressbook/" + addressBook.id;

        // Adds the app's common query parameters before the URL is logged and sent.
        url = UrlBuilder.appendAppParams(url);
        Log.i(tag, url);

        final String tag = "fly";

        // The request is issued by constructing an anonymous AuthRequest that overrides only
        // onError and onSuccess; the instance is not kept, and no other call is made on it.
        new AuthRequest(context, Request.Method.GET, url, tag, false) {

            @Override
            public void onError(VolleyError error) {
                // Network errors are only printed; the user sees no message on this path.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 0 is success; any other code shows the server's "message" text as
                    // a toast.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        //json中有多余字段时不报错
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // Only the nested data.hf object is mapped to Fly, and unknown fields are
                        // ignored. If "hf" is missing, getJSONObject throws and the catch below
                        // prints it, so nothing opens.
                        fly = mapper.readValue(data.getJSONObject("hf").toString(), Fly.class);
                        Intent dashboard = new Intent(context, FlyActivity.class);
                        dashboard.putExtra("json", fly);
                        // The raw year, month and day fields go along with the Fly object; the
                        // flying-star screen gets no contact id or name.
                        dashboard.putExtra("year", addressBook.year);
                        dashboard.putExtra("month", addressBook.month);
                        dashboard.putExtra("day", addressBook.day);
                        startActivity(dashboard);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // Any parse or mapping failure is printed only; no toast is shown and no
                    // screen opens.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from an edit screen, so the intent must
        // always carry the latest contact; onActivityResult writes the edited contact back into
        // the intent for this reason.
        loadAddressBookFromIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 加载通讯录
     */
    public final void loadAddressBookFromIntent() {
        Intent intent = getIntent();
        // If the extra is absent, addressBook is null and populateViews throws at the first field
        // access outside its try block.
        addressBook = (AddressBook) intent.getSerializableExtra("addressBook");
        populateViews();
    }

    /**
     * 相机事件
     */
    public final boolean requestCameraPermission() {
        // Permission has already been granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 (M) permissions are granted at install time, so no runtime check is
            // needed.
            return true;
        }
        // Already granted: the caller may start the camera right away.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Permissions have not been granted yet. Request them directly.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        // False tells the caller that a request is pending; the answer comes through
        // onRequestPermissionsResult under REQUEST_CAMERA.
        return false;
    }

    /**
     * 打开相机
     */
    public void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // photoPath is first set to the directory and then extended to a full file name below;
        // both files live in the mima96 folder on external storage.
        photoPath = Environment.getExternalStorageDirectory().toString() + "/mima96/";
        File path = new File(photoPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        // 原来的图片
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateFormatString = dateFormat.format(new Date());
        // The raw capture is named as a 14-digit yyyyMMddHHmmss timestamp followed by C.jpg.
        String filename = dateFormatString + "C.jpg";
        File photoDir = new File(photoPath);
        File cameraFile = new File(photoPath, filename);
        cameraPhotoPath = photoPath + filename;
        cameraUri = Uri.fromFile(cameraFile);

        // 裁剪后的图片
        String fileName = "";
        // A second format within the same second gives the same timestamp, so the raw file and the
        // crop output differ only by the C suffix.
        dateFormatString = dateFormat.format(new Date());
        fileName = dateFormatString + ".jpg";
        File photoFile = new File(photoPath, fileName);
        // photoPath now names the crop output; the crop result handlers pass it to uploadPhoto,
        // while photoUri points at the same file.
        photoPath = photoPath + fileName;
        photoUri = Uri.fromFile(photoFile);

        // The camera writes the full image to cameraUri; startPhotoZoom later crops that file into
        // photoUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The result comes back under SELECT_CAMER, and onActivityResult then starts the crop
        // step.
        startActivityForResult(intent, SELECT_CAMER);
    }

    /**
     * 裁剪图片的大小
     */
    public void startCropImage() {
        try {
            // photoPath and photoUri must be set before getCropImageIntent runs, because that
            // intent reads photoUri as its output target.
            photoPath = Environment.getExternalStorageDirectory().toString() + "/mima96/";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateFormatString = dateFormat.format(new Date());
            String filename = dateFormatString + ".jpg";
            File photoDir = new File(photoPath);
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photoFile = new File(photoPath, filename);
            photoPath = photoPath + filename;
            photoUri = Uri.fromFile(photoFile);
            Intent intent = getCropImageIntent();
            // The result arrives under cropRequestCode, and onActivityResult uploads photoPath on
            // RESULT_OK.
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            // A failure while preparing the directory or the intent is only printed, and no picker
            // opens.
            e.printStackTrace();

        }
    }

    /**
     * 裁剪图片
     *
     * @return
     */
    public Intent getCropImageIntent() {
        // A get-content picker for any image type, with crop extras added on top.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // The 9:11 ratio matches the 135x165 output exactly: 135 / 9 = 15 and 165 / 11 = 15, so
        // the cropped area is scaled by one factor without distortion.
        intent.putExtra("aspectX", 9);      //长宽的比例
        intent.putExtra("aspectY", 11);

        intent.putExtra("outputX", 135);   //裁剪图片的大小
        intent.putExtra("outputY", 165);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        // With return-data false the cropped image is written to the EXTRA_OUTPUT file rather than
        // returned in the result extras, so the file at photoPath is what gets uploaded.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    //防止手机字体变大对 ui布局的影响
    @Override
    public Resources getResources() {
        // Runs on every resource lookup. A system font scale other than 1.0, such as 1.3, is reset
        // to 1.0 in the shared configuration before the resources are returned, so text keeps the
        // size the layouts were designed for.
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration() != null && resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * 申请权限返回结果执行事件
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera request asks for exactly one permission, so exactly one granted result is
        // required before capturing; a camera denial shows no message.
        if (requestCode == REQUEST_CAMERA) {
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startCameraCapture();//相机照相
            }
        }
        // A separate if rather than an else: the two request codes (0 and 111) never match the
        // same call.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImage();
            } else {
                // Only a storage denial shows a toast; the gallery flow does not start.
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * 相关属性赋值
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is checked before any request code, so any child that returns 1 with an
        // "addressbook" extra updates this screen. data must be non-null whenever the result code
        // is 1.
        if (resultCode == 1) {
            AddressBook addressBook = (AddressBook) data.getSerializableExtra("addressbook");
            if (null != addressBook) {
                this.addressBook = addressBook;
                // onActivityResult runs before onResume, and onResume reloads from the intent;
                // without this write-back, the edit would be overwritten by the original contact.
                getIntent().putExtra("addressBook", addressBook);
                populateViews();
                updated = true;
                // An app-wide flag so that other screens can tell the address book changed.
                CrashApplication.getInstance().setProperty("addressbook_is_updated", "true");
            }
        } else {
            if (requestCode == SELECT_CAMER) {
                // 一次选择图片
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // Starts the crop step on the file the camera just wrote; its result comes
                        // back under request code 5.
                        startPhotoZoom(cameraUri);
                    } else {
                        // The camera was cancelled or failed, so the user is asked to choose a
                        // picture again.
                        Toast.makeText(context, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == cropRequestCode) {
                // 二次裁剪图片
                try {
                    // photoUri was set by startCropImage before the picker opened; the upload
                    // sends the file at photoPath for this contact's id.
                    if (resultCode == Activity.RESULT_OK && photoUri != null) {
                        if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                            uploadPhoto(addressBook.id, photoPath);
                        } else {
                            Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 5) {
                // 三次加载，防止图片没有裁剪
                try {
                    // Request 5 comes from startPhotoZoom. The upload runs only when the crop
                    // returns RESULT_OK and photoUri is set.
                    if (resultCode == Activity.RESULT_OK && photoUri != null) {
                        if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                            uploadPhoto(addressBook.id, photoPath);
                        } else {
                            Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示操作通讯录按钮
     */
    public final void showRemoveDialog() {
        // Built with the activity, not with the application context held in context, because a
        // dialog needs a window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.info);
        builder.setTitle(getResources().getString(R.string.confirm_hint));
        builder.setMessage(getResources().getString(R.string.confirm_addressbook_detail_remove));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming only sends the delete request; the screen closes once the server
                // reports success.
                deleteAddressBook();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing cancel closes the whole detail screen as well, without setting a
                // result.
                finish();
            }
        });
        builder.show();
    }

    /**
     * 删除通讯录
     */
    public final void deleteAddressBook() {

        // Both ids are path segments: the logged-in member's id, then the contact's id.
        // currentMember is read in onCreate and must be non-null here.
        String url = "https://api.mimaku.cn/apiv3/app/a2i/addressbook/delete/"
                + currentMember.getId() + "/" + addressBook.id;

        url = UrlBuilder.appendAppParams(url);

        final String tag = "addressbook_delete";
        new AuthRequest(context, Request.Method.GET, url, tag, false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Success removes the contact from the local cache first, then finishes with
                    // result code 2 under the "addressBook" key, which is camel-cased unlike the
                    // lowercase key used with result code 1.
                    if (jsonObject.getInt("code") == 0) {
                        addressBookManager.delete(addressBook);
                        Intent data = new Intent();
                        data.putExtra("addressBook", addressBook);
                        setResult(2, data);
                        finish();
                    } else {
                        // On a non-zero code the server message is shown and the screen stays
                        // open.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only printed; the contact stays in the
                    // cache.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows a bitmap carried in the result's "data" extra, the form a crop result takes when
     * return-data is true; when the intent has no extras, nothing changes.
     */
    public final void setImageFromIntent(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(photo);
            infoImage.setImageBitmap(photo);
        }
    }

    /**
     * 填充所有的基本信息
     */
    public final void populateViews() {
        // A failure to compute the type name is printed and leaves the type label unchanged; the
        // rest of the view still fills in.
        try {
            BirthNumerology bn = addressBook.getComputationalFormula();
            infoTypeText.setText(bn.getTypeName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //分类
        String remString = addressBook.g0;
        // g0 also names the background drawable: for example, "7" gives "7号人" and
        // bg_num_small_07. getIdentifier returns 0 when no drawable with that name exists.
        numberText.setText(remString + "号人");
        // The name is shown as stored; a null name leaves the text view empty.
        nameText.setText(addressBook.name);

        // For lunar contacts the stored lunar string is preferred; when it is null or empty, the
        // solar birthday is converted instead. Either way the lunar icon is shown.
        if (addressBook.isLunar) {
            if (addressBook.lunarbirthday == null || addressBook.lunarbirthday.equals("")) {
                birthdayText.setText(addressBook.getChineseDate(addressBook.tolunarBirthday(addressBook.getBirthday())));
                lunarIcon.setVisibility(View.VISIBLE);
            } else {
                birthdayText.setText(addressBook.lunarbirthday);
                lunarIcon.setVisibility(View.VISIBLE);
            }
        } else {
            lunarIcon.setVisibility(View.GONE);
            // A solar contact with no birthday shows an empty text rather than the previous
            // contact's date.
            if (addressBook.birthday != null) {
                birthdayText.setText(addressBook.getBirthday());
            } else {
                birthdayText.setText("");
            }
        }

        //显示数字
        int bgId = getResources().getIdentifier("bg_num_small_0" + remString, "drawable", "net.syrivik.mima96");
        // The name always has a "0" before g0, so a two-digit value such as "11" looks up
        // bg_num_small_011.
        infoBgImage.setImageResource(bgId);
        //设置头像
        imageLoader.displayImage(addressBook.getPhoto(), infoImage, displayOptions, imageLoadListener);

    }

    /**
     * 通讯录监听事件
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 reacts only to the first press of back, not to auto-repeats while it is
        // held; the result handling matches the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (updated) {
                Intent data = new Intent();
                data.putExtra("addressbook", addressBook);
                setResult(1, data);
            }
            finish();
        }
        // Returns false for every key, so this method consumes none of them.
        return false;
    }

    /**
     * 调用照片剪辑程序
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // The crop result returns with request code 5, which uploads only when the result code is
        // RESULT_OK.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source is the raw capture at cameraUri, and the output goes to photoUri, which
        // startCameraCapture prepared for the same upload.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9);      //长宽的比例
        intent.putExtra("aspectY", 11);
        intent.putExtra("outputX", 135);   //裁剪图片的大小
        intent.putExtra("outputY", 165);
        // The cropped image is written to the file that photoPath names, so the upload picks it up
        // by path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 5);
    }

    public final Bitmap decodeBitmap(Uri uri) {
        try {
            // try-with-resources closes the stream even when decoding fails. A missing file raises
            // FileNotFoundException, an IOException, which the outer catch turns into a null
            // return.
            try (InputStream imageStream = context.getContentResolver().openInputStream(uri)) {
                // decodeStream itself returns null when the data is not an image.
                return BitmapFactory.decodeStream(imageStream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传通讯录的图片
     *
     * @param uuid     通讯录id
     * @param filePath 路径
     */
    public final void uploadPhoto(String uuid, String filePath) {

        RequestParams params = new RequestParams();
        // Appending "" turns a null id into the text "null" rather than throwing.
        params.put("uuid", uuid + "");
        // Sent as a multipart file part; the file at filePath must exist by now, which the crop
        // step ensures on RESULT_OK.
        params.putFile("file", new File(filePath));
        String url = "https://api.mimaku.cn/apiv3/app/a2i/addressbook/uploadPhoto";
        url = UrlBuilder.appendAppParams(url);

        // Unlike ajaxGet and deleteAddressBook, this request is built directly and added to the
        // shared Volley queue below.
        Request<String> res = new StringBodyRequest(Request.Method.POST, params, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("str=", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 0) {
                        // After a successful upload the avatar is decoded from the local file at
                        // photoUri instead of being fetched again; a null bitmap just leaves the
                        // view empty.
                        Bitmap bm = decodeBitmap(photoUri);
                        infoImage.setImageBitmap(bm);
                        ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.mimaku_succeed_replace));
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a reply that is not JSON, shows the replace-failed
                    // toast.
                    ToastUtil.showCenterToast(context.getApplicationContext(), getString(R.string.mimaku_defeat_replace));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Transport errors and timeouts show the generic submit-failed toast.
                Toast.makeText(getApplicationContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

        });
        // Volley grows the timeout by timeout × multiplier on each retry: the first attempt waits
        // 60 s, and the single retry waits 60 + 60 × 1.0 = 120 s, so a stalled upload can take up
        // to 180 s before the error listener runs.
        res.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));//60s 超时
        // The queue runs the request off the main thread; the listeners above are called back on
        // the main thread.
        CrashApplication.getHttpQueue().add(res);
    }

    /**
     * 充值界面
     */
    public final void openRechargePage() {
        // Records the recharge event with the same three segmentation keys before the purchase
        // screen opens.
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);

        // productType "contacts" tells the purchase screen which product to offer; nothing is
        // expected back from it.
        bundle.putString("productType", "contacts");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each static helper from here down forwards to the given activity's field or method and adds
     * no logic; the activity must not be null.
     */
    public static AlertDialog getBuyDialog(AddressBookDetailActivity activity) {
        return activity.buyDialog;
    }

    public static boolean isUpdated(AddressBookDetailActivity activity) {
        // True only after an edit screen returned result code 1 with a non-null contact.
        return activity.updated;
    }

    public static Bitmap decodeBitmapFor(AddressBookDetailActivity activity, Uri uri) {
        // Same contract as decodeBitmap: null when the stream cannot be opened or the data is not
        // an image.
        return activity.decodeBitmap(uri);
    }

    public static ImageView getInfoImage(AddressBookDetailActivity activity) {
        return activity.infoImage;
    }

    public static Uri getPhotoUri(AddressBookDetailActivity activity) {
        // Null until startCameraCapture or startCropImage has run.
        return activity.photoUri;
    }

    public static void triggerRemoveDialog(AddressBookDetailActivity activity) {
        // Shows the same confirmation dialog that the remove button shows.
        activity.showRemoveDialog();
    }

    public static boolean hasCameraPermission(AddressBookDetailActivity activity) {
        // Despite the name, this calls requestCameraPermission, so a false return also means a
        // permission request has just been started.
        return activity.requestCameraPermission();
    }

    public static void triggerRecharge(AddressBookDetailActivity activity) {
        // Records the recharge event and opens the purchase screen directly, without the purchase
        // dialog or a network check.
        activity.openRechargePage();
    }

    public static void triggerDelete(AddressBookDetailActivity activity) {
        // Sends the delete request at once, with no confirmation dialog and no network check; on
        // success the activity finishes with result code 2.
        activity.deleteAddressBook();
    }
}
