/*
 * Presents a bottom-sheet style action menu for one address book contact, whose record and share
 * data arrive as Intent extras read in onCreate. The bound layouts either open other screens, call
 * the server through AuthRequest, delete the contact, or share to WeChat and Moments through
 * ShareSDK. Shared fields such as addressBook, shareType and recordId2 are filled once in onCreate
 * and read later by the click handlers and by setPro and setSource. Two permission flows exist:
 * storage before sharing on older Android, and location before the fly chart. Each flow stores
 * enough state to resume in onRequestPermissionsResult, which branches on the request code the
 * flow used.
 */
package net.syrivik.mima96.activity.ab;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9ShareMimakuActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.cp.V9FlyActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Fly;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cache.CacheManager;

public class V9AddressBookShareDialogActivity extends Activity {

    /**
     * Used as the log tag in ajaxGet, and as the tag onTouchEvent passes to the shared Volley
     * queue to cancel pending requests.
     */
    private String tag = this.getClass().getSimpleName();
    //存储权限申请
    private int storageRequestCode = 1;
    /**
     * shareTo writes this before asking for storage permission, so the result handler can replay
     * the chosen share. "wx" replays shareWechat and "wc" replays shareWechatMoments. Any other
     * value, including the initial empty string, matches no case, and the sheet only closes.
     */
    private String pendingChannel = "";  // wx, wc
    //购买确认框
    protected View dialogView;
    /**
     * dialogBuy and dialogsQuanxi both reuse this field. Each call overwrites it, and the button
     * listeners dismiss whatever dialog the field holds when they run.
     */
    protected AlertDialog dialog;
    /**
     * Set to the activity itself in onCreate, and used by the listeners, which cannot use this
     * because it refers to the anonymous listener.
     */
    protected Context context;
    /**
     * Confirm and cancel buttons inside the buy prompt. They are looked up again each time
     * dialogBuy inflates a fresh view.
     */
    private Button btn_commit, btn_cancel;
    //飞星盘权限申请
    private int buyRequestCode = 2;

    /**
     * Contact received under the "addressbook" extra. Outgoing Intents to the editor and birthday
     * screens use the key "addressBook" with a capital B, so the two keys are not interchangeable.
     */
    private AddressBook addressBook;
    /**
     * Share fields copied from the launching Intent. showContent is only read when the type is the
     * MRYS module code, and only forwarded by the blessing handler under that same condition.
     */
    private String shareUrl, shareImage, shareBody, shareTitle, shareType, showContent;
    private String recordId;
    /**
     * Second record id, read as an int with -1 when the extra is absent. It is forwarded to
     * ShareCommonActivity and stored as text by setSource.
     */
    private int recordId2;
    /**
     * Local contact cache. deleteAddressBook removes the contact here only after the server
     * reports success.
     */
    private CacheManager addressBookStore;
    /**
     * Filled by ajaxGet from the "hf" object of the fly response before it is passed to
     * V9FlyActivity.
     */
    private Fly fly;
    /**
     * Copied from the "quanxi" preferences in onCreate. It chooses which of two rows the sheet
     * shows: the holographic report row or the fly chart row, never both.
     */
    private Boolean isValid = false;

    /**
     * @Fields myInfoLayout : 查看信息
     */
    private LinearLayout myInfoLayout;

    /**
     * @Fields flyLayout : 查看飞星盘
     */
    private LinearLayout flyLayout;

    /**
     * @Fields quanxiLayout : 查看全息报告
     */
    private LinearLayout quanxiLayout;

    /**
     * @Fields countReportLayout : 查看免费测算
     */
    private LinearLayout countReportLayout;
    /**
     * @Fields birthdayLayout : 祝福寿辰
     */
    private LinearLayout birthdayLayout;
    /**
     * @Fields inviteLayout : 推荐应用
     */
    private LinearLayout inviteLayout;
    /**
     * @Fields removeLayout : 删除
     */
    private LinearLayout removeLayout;


    //微信
    private LinearLayout wechatLayout;
    //朋友圈
    private LinearLayout wechatMomentsLayout;
    //流年
    private LinearLayout horoscopeLayout;
    //祝福，密码语
    private LinearLayout blessingLayout;

    /**
     * Setup runs in a fixed order: the layout is inflated before views are looked up, and the
     * Intent extras are read before any listener can fire. bindViews must run before
     * bindClickListeners, because the listeners are attached to the fields that bindViews assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_share_dialog);
        context = this;
        // Stretches the window to full width while keeping its height to the sheet content, so the
        // menu sits as a sheet instead of a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        StatusBarHelper.setStatusBar(this, true);

        //底部留出系统栏的高度
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.share_sheet_ll), (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
            // Returning the insets unchanged, instead of consuming them, lets child views still
            // receive them.
            return insets;
        });

        addressBookStore = new CacheManager(context);

        shareUrl = getIntent().getStringExtra("share_url");
        shareImage = getIntent().getStringExtra("share_img");
        shareBody = getIntent().getStringExtra("share_body");
        shareTitle = getIntent().getStringExtra("share_title");
        shareType = getIntent().getStringExtra("type");
        recordId = getIntent().getStringExtra("record_id");
        recordId2 = getIntent().getIntExtra("record_id2", -1);
        // getSerializableExtra returns null when the extra is missing. The handlers below read
        // addressBook fields directly, so callers are expected to pass it.
        addressBook = (AddressBook) this.getIntent().getSerializableExtra("addressbook");

        if (ModuleType.MRYS.getCode().equals(shareType)) {
            showContent = getIntent().getStringExtra("show_content");
        }

        bindViews();
        bindClickListeners();

        // The flag defaults to false when never written. With false the fly chart row shows and
        // the holographic row is hidden; with true the reverse.
        SharedPreferences preferences = getSharedPreferences("quanxi",
                Activity.MODE_PRIVATE);
        if (preferences != null) {
            isValid = preferences.getBoolean("isvalid", false);
        }
        if (isValid) {
            quanxiLayout.setVisibility(View.VISIBLE);
            flyLayout.setVisibility(View.GONE);
        } else {
            quanxiLayout.setVisibility(View.GONE);
            flyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forces fontScale back to 1 whenever the system value differs, so text in this sheet ignores
     * the user's font size setting. For example, a scale of 1.3 is reset to 1 and the resources
     * are updated before being returned. Because the update happens on every call, any resource
     * read sees the normal scale.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Routes results by request code. A storage result replays the pending share when granted,
     * shows a toast when denied, and then closes the sheet in both cases. A location result
     * continues the fly chart flow without closing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storageRequestCode) {
            // Only the first entry is checked. Android delivers an empty array when the request is
            // interrupted, and the length guard sends that case to the denied branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意了权限，继续分享操作
                switch (pendingChannel) {
                    case "wx":
                        shareWechat();
                        break;
                    case "wc":
                        shareWechatMoments();
                        break;
                }
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
            // Runs after both the granted and the denied branch, so the sheet never stays open
            // after a share permission prompt.
            finish();
        } else if (requestCode == buyRequestCode) {
            // For the fly request both location permissions are asked for, but only the first
            // result, coarse location, decides whether to continue. This matches the coarse-only
            // check in the fly listener.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (CrashApplication.isPaidMember()) {
                    ajaxGet();
                } else {
                    // Exceptions thrown while building or showing the buy prompt are printed and
                    // otherwise ignored, so the permission callback returns normally.
                    try {
                        dialogBuy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 点击阴影退出
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, such as taps on the
        // dimmed area outside the sheet. Pending requests under this tag are cancelled first, so a
        // late response cannot start screens after the sheet is gone. Returning true marks the
        // event as handled.
        CrashApplication.getHttpQueue().cancelAll(tag);
        finish();
        return true;
    }

    /**
     * @Title: bindClickListeners
     * @Description: 点击事件
     */
    private void bindClickListeners() {
        // Opens the contact editor with the contact, then closes the sheet. With no network it
        // only shows a toast and the sheet stays open.
        myInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //查看信息事件
                    Map<String, Object> map = new HashMap<String, Object>();
                    // These three analytics attributes repeat in several handlers, with the
                    // version prefixed by "Android" and the source fixed to "contacts". The event
                    // is recorded with a count of 1.
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "contacts");
                    Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_INFO", map, 1);

                    Bundle args = new Bundle();
                    args.putSerializable("addressBook", addressBook);
                    Intent intent = new Intent(context, V9AddressBookAddActivity.class);
                    intent.putExtras(args);
                    startActivityForResult(intent, 1);
                    finish();
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Chooses one of four report screens from two questions: whether the user is a paid
        // member, and whether the contact counts as a child by CrashApplication.isChild on the
        // stored birth date. Non-members whose contact has all four unlocked flags set reach the
        // same screens a member would. Otherwise they get the non-VIP adult or child screen, with
        // an empty orderId.
        countReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // 查看报告事件
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "contacts");
                    Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_REPORT", map, 1);

                    // The birth date fields are passed on as stored. Whether they are lunar or
                    // solar is carried separately in the is_lunar extra.
                    int year = addressBook.getYear();
                    int month = addressBook.getMonth();
                    int day = addressBook.getDay();

                    if (CrashApplication.isPaidMember()) {
                        // vip
                        if (!CrashApplication.isChild(year, month, day)) {
                            // 成人
                            Intent intent = new Intent()
                                    .setClass(context,
                                            V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            // A null tel or idcard is sent as an empty string, so the report
                            // screen never receives null for these two keys on this path.
                            bundle.putString("tel",
                                    addressBook.tel != null ? addressBook.tel
                                            : "");
                            bundle.putString("idcard",
                                    addressBook.idcard != null ? addressBook.idcard
                                            : "");
                            bundle.putInt("year", year);
                            bundle.putInt("month", month);
                            bundle.putInt("day", day);
                            // Control value 3 is sent on every adult report path here, member or
                            // not.
                            bundle.putInt("control", 3);
                            bundle.putString("name", "" + addressBook.name);
                            bundle.putSerializable("addressbook", addressBook);
                            bundle.putString("addressbook_id", addressBook.id);
                            bundle.putString("from", "AddressBook");
                            if (addressBook.isLunar) {
                                bundle.putBoolean("is_lunar", true);
                            } else {
                                bundle.putBoolean("is_lunar", false);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // 儿童
                            Intent intent = new Intent()
                                    .setClass(getApplicationContext(),
                                            V9CountReportChildVipActivity.class);
                            intent.putExtra("year", year);
                            intent.putExtra("month", month);
                            intent.putExtra("day", day);
                            intent.putExtra("name", "" + addressBook.name);
                            if (addressBook.isLunar) {
                                intent.putExtra("is_lunar", true);
                            } else {
                                intent.putExtra("is_lunar", false);
                            }
                            intent.putExtra("is_save", false);
                            startActivity(intent);
                        }
                    } else {
                        //非VIP
                        if (!CrashApplication.isChild(year, month, day)) {
                            //成人
                            if (addressBook.getIsPersonality() && addressBook.getIsCareer() &&
                                    addressBook.getIsInterpersonal() && addressBook.getIsLiunian()) {
                                // Reached when getIsPersonality, getIsCareer, getIsInterpersonal
                                // and getIsLiunian are all true. This Intent omits the tel, idcard
                                // and contact extras that the member path sends.
                                Intent intent = new Intent()
                                        .setClass(context, V9CountReportVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putInt("control", 3);
                                bundle.putString("name", "" + addressBook.name);
                                bundle.putBoolean("is_lunar", addressBook.isLunar);
                                bundle.putString("from", "AddressBook");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent()
                                        .setClass(getApplicationContext(),
                                                V9CountReportNVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putInt("control", 3);
                                // The empty orderId is sent on each non-member path except the one
                                // that reuses the member adult screen.
                                bundle.putString("orderId", "");
                                bundle.putString("name", "" + addressBook.name);
                                bundle.putString("addressbook_id", addressBook.id);
                                bundle.putSerializable("addressbook", addressBook);
                                bundle.putString("from", "AddressBook");
                                if (addressBook.isLunar) {
                                    bundle.putBoolean("is_lunar", true);
                                } else {
                                    bundle.putBoolean("is_lunar", false);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        } else {
                            //儿童
                            if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal()
                                    && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                                // Child counterpart of the all-flags case. It reuses the member
                                // child screen but also passes addressbook_id and an empty
                                // orderId.
                                Intent intent = new Intent()
                                        .setClass(getApplicationContext(),
                                                V9CountReportChildVipActivity.class);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                intent.putExtra("day", day);
                                intent.putExtra("name", addressBook.name);
                                if (addressBook.isLunar) {
                                    intent.putExtra("is_lunar", true);
                                } else {
                                    intent.putExtra("is_lunar", false);
                                }
                                intent.putExtra("is_save", false);
                                intent.putExtra("addressbook_id", addressBook.id);
                                intent.putExtra("orderId", "");
                                startActivity(intent);
                            } else {
                                // Fallback for a non-member child without all four flags.
                                Intent intent = new Intent()
                                        .setClass(getApplicationContext(),
                                                V9CountReportChildActivity.class);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                intent.putExtra("day", day);
                                if (addressBook.isLunar) {
                                    intent.putExtra("is_lunar", true);
                                } else {
                                    intent.putExtra("is_lunar", false);
                                }
                                intent.putExtra("is_save", false);
                                intent.putExtra("name", "" + addressBook.name);
                                intent.putExtra("addressbook_id", addressBook.id);
                                intent.putExtra("orderId", "");
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //全息大报告
        quanxiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //查看全息大报告事件
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "contacts");
                    Countly.sharedInstance().events().recordEvent("CHECK_CONTACTS_REPORT", map, 1);

                    String phone = addressBook.tel;
                    String idcard = addressBook.idcard;

                    // StringUtils.isBlank is true for null, so length() is never called on a null
                    // phone. The same holds for idcard in the next check.
                    if (StringUtils.isBlank(phone) || phone.length() != 11) {
                        Toast.makeText(context.getApplicationContext(), getString(R.string.address_book_phone_tip), Toast.LENGTH_SHORT).show();
                        Bundle args = new Bundle();
                        args.putSerializable("addressBook", addressBook);
                        Intent intent = new Intent(context, V9AddressBookAddActivity.class);
                        intent.putExtras(args);
                        startActivityForResult(intent, 1);
                    } else if (StringUtils.isBlank(idcard) || idcard.length() != 18) {
                        Toast.makeText(context.getApplicationContext(), getString(R.string.address_book_idcard_tip), Toast.LENGTH_SHORT).show();
                        Bundle args = new Bundle();
                        args.putSerializable("addressBook", addressBook);
                        Intent intent = new Intent(context, V9AddressBookAddActivity.class);
                        intent.putExtras(args);
                        startActivityForResult(intent, 1);
                    } else {
                        // Example: a contact with an 11-character phone and an 18-character idcard
                        // passes both checks and reaches this call.
                        requestQuanxiReport(phone, idcard);
                    }
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //飞星盘
        flyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                        .PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            V9AddressBookShareDialogActivity.this, perms, buyRequestCode);
                } else {
                    // Members fetch the chart directly; everyone else sees the buy prompt instead.
                    if (CrashApplication.isPaidMember()) {
                        ajaxGet();
                    } else {
                        try {
                            dialogBuy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        //祝福寿辰
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //祝福寿辰
                    Properties keyValues = new Properties();
                    keyValues.setProperty("name", "birthday_wish");
                    // The contact goes under the "addressBook" key, matching the key used for the
                    // editor.
                    Intent intent = new Intent(context, V9AddressBookBirthdayWishActivity.class);
                    intent.putExtra("addressBook", addressBook);
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //推荐应用
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //推荐应用
                    Properties keyValues = new Properties();
                    keyValues.setProperty("name", "contacts");
                    Intent intent = new Intent(context, V9ShareMimakuActivity.class);
                    intent.putExtra("title", "推荐星缘");
                    intent.putExtra("type", "invite");
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //删除
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //删除事件
                    Properties keyValues = new Properties();
                    keyValues.setProperty("name", "remove");
                    showRemoveConfirm();
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        //分享微信
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel codes are kept as strings so the same code can be stored in
                // pendingChannel and replayed after a permission prompt.
                shareTo("wx");
            }
        });

        //分享朋友圈
        wechatMomentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo("wc");
            }
        });

        //流年
        horoscopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享流年
                Intent intent = new Intent(context, ShareCommonActivity.class);
                intent.putExtra("share_url", shareUrl);
                intent.putExtra("share_title", shareTitle);
                intent.putExtra("share_body", shareBody);
                intent.putExtra("share_img", shareImage);
                intent.putExtra("record_id", recordId);
                intent.putExtra("record_id2", recordId2);
                // Unlike the blessing handler, this one ignores the incoming shareType.
                intent.putExtra("type", ModuleType.LIUNIAN.getCode());

                startActivity(intent);
                finish();
            }
        });

        //密码语
        blessingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享密码语
                Intent intent = new Intent(context, ShareCommonActivity.class);
                intent.putExtra("share_url", shareUrl);
                intent.putExtra("share_title", shareTitle);
                intent.putExtra("share_body", shareBody);
                intent.putExtra("share_img", shareImage);
                intent.putExtra("record_id", recordId);
                intent.putExtra("record_id2", recordId2);
                //流年时type传report
                if ("liunian".equals(shareType)) {
                    intent.putExtra("type", ModuleType.REPORT.getCode());
                } else {
                    intent.putExtra("type", shareType);
                }
                //每日运势附带展示内容
                if (ModuleType.MRYS.getCode().equals(shareType)) {
                    intent.putExtra("show_content", showContent);
                }

                // The sheet is closed right after the forward, so returning from
                // ShareCommonActivity goes back to the screen that opened this sheet.
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Records the channel, then on Android 12L (API 32) or older asks for storage permission if it
     * is missing, and returns without sharing. onRequestPermissionsResult later replays the share.
     * On newer versions, or when permission is already held, it shares at once and closes the
     * sheet.
     */
    private void shareTo(String channelWxStr) {
        pendingChannel = channelWxStr;
        //API 32及以下先检查存储权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //没有权限，申请权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Uses storageRequestCode (1), which keeps this result apart from the location request
            // code (2) in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, storageRequestCode);
        } else {
            // A channel other than "wx" or "wc" shares nothing, but the sheet still closes.
            switch (channelWxStr) {
                case "wx":
                    shareWechat();
                    break;
                case "wc":
                    shareWechatMoments();
                    break;
            }
            finish();
        }
    }

    /**
     * @Title: bindViews
     * @Description: 绑定视图
     */
    private void bindViews() {
        //微信
        wechatLayout = (LinearLayout) findViewById(R.id.linearLayout_wx);
        //朋友圈
        wechatMomentsLayout = (LinearLayout) findViewById(R.id.linearLayout_wc);
        //密码语
        blessingLayout = (LinearLayout) findViewById(R.id.linearLayout_bl);
        //流年
        horoscopeLayout = (LinearLayout) findViewById(R.id.linearLayout_ln);
        //查看信息
        myInfoLayout = (LinearLayout) findViewById(R.id.linearLayout_myinfo);
        //查看报告
        countReportLayout = (LinearLayout) findViewById(R.id.linearLayout_countReport);
        //全息大报告
        quanxiLayout = (LinearLayout) findViewById(R.id.linearLayout_quanxi);
        //飞星盘
        flyLayout = (LinearLayout) findViewById(R.id.linearLayout_fly);
        //祝福寿辰
        birthdayLayout = (LinearLayout) findViewById(R.id.linearLayout_birthday);
        //推荐应用
        inviteLayout = (LinearLayout) findViewById(R.id.linearLayout_invite);
        //删除
        removeLayout = (LinearLayout) findViewById(R.id.linearLayout_remove);
    }

    /**
     * @Title: showRemoveConfirm
     * @Description:删除确认框
     */
    private void showRemoveConfirm() {
        // The positive button only starts the delete request. The sheet closes later, and only
        // when the server reports success.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.info);
        builder.setTitle(getResources().getString(R.string.confirm_hint));
        builder.setMessage(getResources().getString(R.string.confirm_addressbook_detail_remove));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddressBook();
            }
        });

        // Cancelling closes the whole sheet, not just the dialog.
        builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // The dialog can be dismissed by back or an outside tap, which leaves the sheet open
        // without deleting.
        builder.show();
    }

    /**
     * @Title: deleteAddressBook
     * @Description: 删除通信录
     */
    private void deleteAddressBook() {
        // The member id and the contact id are placed in the path, then UrlBuilder appends the
        // shared app parameters.
        String url = "https://api.service.example/apiv3/app/a2i/addressbook/delete/" + CrashApplication.getInstance().getMemberId() + "/" + addressBook.id;
        url = UrlBuilder.appendAppParams(url);

        // Only the constructor is called here; the response arrives in the onError and onSuccess
        // overrides below.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_delete", false) {

            @Override
            public void onError(VolleyError error) {
                // Network failures are only printed, so the sheet stays open with no message to
                // the user.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", "onMySuccess: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The server reports success as code 0. Any other code shows the server's
                    // message and keeps the contact and the sheet.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Removing from the cache only after the server confirms keeps the cache
                        // in step with the server when the request fails.
                        addressBookStore.delete(addressBook);

                        Intent intent = new Intent();
                        intent.putExtra("addressBook", addressBook);
                        // Result code 2, with the deleted contact under "addressBook", tells the
                        // calling screen which entry to drop from its list.
                        setResult(2, intent);

                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 分享到微信
     */
    private void shareWechat() {
        // Initialises MobSDK before building the web page share. The title, body, image and link
        // all come from the Intent extras.
        MobSDK.init(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        //标题
        sp.setTitle(shareTitle);
        //描述
        sp.setText(shareBody);
        //图片
        sp.setImageUrl(shareImage);
        //链接
        sp.setUrl(shareUrl);
        // Writes the sharer details to preferences before sharing, so they exist before ShareSDK
        // runs.
        setPro();
        // Only the "liunian", "report" and "mzy" types record a share source; other types leave
        // SHARE_SOURCE as it was.
        if ("liunian".equals(shareType)) {
            setSource();
        } else if ("report".equals(shareType) || "mzy".equals(shareType)) {
            setSource();
        }
        // Share results are not observed here; the caller closes the sheet right after this
        // returns.
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.share(sp);
    }

    /**
     * 分享到朋友圈
     */
    private void shareWechatMoments() {
        // Same steps as shareWechat, sent to the Moments platform instead of the friends platform.
        MobSDK.init(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        //标题
        sp.setTitle(shareTitle);
        //描述
        sp.setText(shareBody);
        sp.setImageUrl(shareImage);
        sp.setUrl(shareUrl);
        setPro();
        if ("liunian".equals(shareType)) {
            setSource();
        } else if ("report".equals(shareType) || "mzy".equals(shareType)) {
            setSource();
        }
        Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
        wx.share(sp);
    }

    /**
     * 设置值
     */
    public void setPro() {
        // Stores the current user id and name, the user's solar birth date, and the share title
        // and body in SHARE_WEIXI, together with isShare set to true. The image URL is stored
        // under the key "url", not the page link.
        SharedPreferences preferences = getSharedPreferences("SHARE_WEIXI",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edtor = preferences.edit();
        edtor.putInt("userId", CrashApplication.getInstance().getUid());
        edtor.putBoolean("isShare", true);
        // An empty name is stored as a default label instead of the empty string.
        if ("".equals(CrashApplication.getInstance().getCurrentUser()
                .getName())) {
            edtor.putString("name", "未命名");
        } else {
            edtor.putString("name", CrashApplication.getInstance().getCurrentUser()
                    .getName());
        }
        edtor.putInt("year", CrashApplication.getInstance().getCurrentUser()
                .getSolarYear());
        edtor.putInt("month", CrashApplication.getInstance().getCurrentUser()
                .getSolarMonth());
        edtor.putInt("day", CrashApplication.getInstance().getCurrentUser()
                .getSolarDay());
        edtor.putString("title", shareTitle);
        edtor.putString("body", shareBody);
        edtor.putString("url", shareImage);
        // The table_name key is only written for the report type, so values from an earlier share
        // can remain for other types.
        if (shareType.equals("report")) {
            edtor.putString("table_name", "addressbook");
        }
        // commit writes synchronously, so the values are on disk before the share call that
        // follows.
        edtor.commit();
    }

    /**
     * Sets source to 1 for "liunian" and "report" and to 0 for "mzy"; other types write no source.
     * The record id is stored as text, for example recordId2 42 becomes "42" and a missing id
     * becomes "-1".
     */
    public void setSource() {
        SharedPreferences preferences = getSharedPreferences("SHARE_SOURCE",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edtor = preferences.edit();
        if ("liunian".equals(shareType)) {
            edtor.putInt("source", 1);
        }
        if (shareType.equals("report")) {
            edtor.putInt("source", 1);
        }
        if (shareType.equals("mzy")) {
            edtor.putInt("source", 0);
        }

        // recordId2 is used here, not the string recordId.
        edtor.putString("record_id", recordId2 + "");
        edtor.commit();
        // The log reads back the stored source, or -1 if none has been written yet.
        Log.i("url==", preferences.getInt("source", -1) + "");
    }

    /**
     * Requests the holographic report using the member id, phone and idcard as query parameters. A
     * success flag in data opens the returned URL in a web view. Without success, a topage of
     * "zupuform" sends the user to the editor; any other topage value does nothing.
     */
    private void requestQuanxiReport(String phone, String idcard) {
        String url = "https://api.service.example/apiv3/app/a2i/cp/quanxi/report?uid=" + CrashApplication.getInstance().getMemberId() + "&mobilephone=" + phone + "&idcard=" + idcard;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url", "requestQuanxiReport");
        // Uses the same one-shot AuthRequest pattern as deleteAddressBook, under its own request
        // name.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_quanxi_report", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", "onMySuccess: " + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        boolean success = object.getBoolean("success");
                        // Code 0 only means the call worked; the success flag inside data decides
                        // whether a report exists.
                        if (success) {
                            //有数据
                            String serviceUrl = object.getString("url");
                            Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
                            intent.putExtra("url", serviceUrl);
                            intent.putExtra("title", "全息报告");
                            startActivity(intent);
                        } else {
                            String topage = object.getString("topage");
                            //无数据，前往添加
                            if ("zupuform".equals(topage)) {
                                // Shows the server message, opens the editor, and closes the
                                // sheet.
                                Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                                Bundle args = new Bundle();
                                args.putSerializable("addressBook", addressBook);
                                Intent intent = new Intent(context, V9AddressBookAddActivity.class);
                                intent.putExtras(args);
                                startActivityForResult(intent, 1);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Records the FLYSTAR event, then fetches the fly chart for the contact id. The "hf" object
     * inside data is mapped to a Fly and handed, with the contact's birth date, to V9FlyActivity.
     */
    public void ajaxGet() {
        //飞星盘点击事件
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("appVersion", "Android" + CrashApplication.version);
        maps.put("appPlat", "Android");
        maps.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", maps, 1);
        // The path carries only the contact id; any user identity comes from the app parameters
        // UrlBuilder appends.
        String url = "https://api.service.example/apiv3/app/a2i/cp/fly/addressbook/" + addressBook.id;
        url = UrlBuilder.appendAppParams(url);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "fly", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        // Unknown properties are ignored, so extra fields in "hf" do not make
                        // readValue throw. A missing "hf" or a non-zero code shows no chart.
                        fly = objectMapper.readValue(
                                object.getJSONObject("hf").toString(), Fly.class);
                        Intent intent = new Intent(context, V9FlyActivity.class);
                        // The Fly object goes under the key "json", though it is an object, not
                        // JSON text.
                        intent.putExtra("json", fly);
                        intent.putExtra("year", addressBook.year);
                        intent.putExtra("month",
                                addressBook.month);
                        intent.putExtra("day", addressBook.day);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * @Title: dialogBuy
     * @Description: 提升权限弹框
     */
    public void dialogBuy() {
        // Builds a fresh non-cancelable prompt each call. Commit opens the VIP purchase screen and
        // closes the prompt only when online; offline it shows a toast and the prompt stays.
        // Cancel only closes the prompt.
        dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);
        btn_commit = (Button) dialogView.findViewById(R.id.btn_commit);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // The listeners read the dialog field when clicked. It is assigned below before the prompt
        // is shown, so it is set by the time a button is pressed.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //开通会员事件
                    openBuyVip();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // Not cancelable, so back and outside taps cannot close the prompt; only the two buttons
        // can.
        dialog.setCancelable(false);
        // Any exception from show() is swallowed, so no prompt appears and nothing is reported.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * @Title: dialogsQuanxi
     * @Description: 全息大报告弹窗提示
     */
    public void dialogsQuanxi(String str) {
        // Shows the given text in a one-button notice using the count_vip_dialog layout. The
        // direction text is hidden, and the "know" view closes the notice.
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView success = dialogView.findViewById(R.id.intro);
        TextView cancel = dialogView.findViewById(R.id.direction);
        TextView notice = dialogView.findViewById(R.id.know);

        title.setText(getString(R.string.warm_prompt));
        notice.setVisibility(View.VISIBLE);
        success.setText(str);
        success.setTextSize(14);
        // The hidden direction view leaves the "know" view as the only way out besides back.
        cancel.setVisibility(View.GONE);

        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Built with the home_dialog style instead of the buy prompt's default style, and left
        // cancelable.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        // setContentView is called after show(), replacing the alert's default content with the
        // inflated view.
        dialog.setContentView(dialogView);
    }

    /**
     * @Title: openBuyVip
     * @Description: 跳转去购买vip
     */
    private void openBuyVip() {
        //购买vip事件
        Map<String, Object> map = new HashMap<String, Object>();
        // Uses the same three analytics attributes as the other events, under the TO_APP_RECHARGE
        // name.
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "contacts");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
        Bundle args = new Bundle();
        Intent intent = new Intent(context, V9BuyVipActivity.class);
        args.putString("productType", "contacts");
        intent.putExtras(args);
        // Opens the purchase screen with productType "contacts". The sheet stays open underneath,
        // and the buy prompt is dismissed by its caller after this returns.
        startActivity(intent);
    }
}
