/*
 * Shows a sheet of share buttons filled from intent extras and sends the chosen content through
 * ShareSDK's OnekeyShare. A platform tap runs sharePlatform, then checkPermissionAndShare. On API
 * 32 and lower that may first ask for storage permission and repeat the choice from
 * onRequestPermissionsResult before calling shareToPlatform. For Line and Facebook,
 * shareToPlatform may first fetch a short link through createShareRecord or requestShortUrl, whose
 * success callback stores it in shortUrl and then calls doOneKeyShare. shareWithOneKey writes
 * share details to SharedPreferences and opens OnekeyShare, where PlatformShareCustomizer rewrites
 * the Line and Facebook parameters from shortUrl. shareHaibaoLayout and shareLiunianLayout instead
 * forward the extras to ShareCommonActivity.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import androidx.core.app.ActivityCompat;

import app.util.AuthRequest;
import app.util.ToastUtil;

import app.enums.ModuleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShareDialogActivity2 extends Activity {
    /**
     * Tag for log output, and the tag onTouchEvent passes to cancelAll on the shared request
     * queue.
     */
    public String logTag = this.getClass().getSimpleName();
    public Context context = this;

    /**
     * Request code that ties the storage-permission request in checkPermissionAndShare to its
     * result in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;
    /**
     * Platform code ("wx", "wc", "qq", "sn", "line" or "facebook") from the last tap, kept so the
     * permission result can repeat the same share.
     */
    public String platformName = "";

    public LinearLayout shareWxLayout;
    public LinearLayout shareWcLayout;
    public LinearLayout shareQqLayout;
    public LinearLayout shareSinaLayout;
    public LinearLayout shareLlLayout;
    public LinearLayout shareHaibaoLayout;
    public LinearLayout shareLiunianLayout;
    public LinearLayout shareFacebookLayout;
    public LinearLayout shareLineLayout;
    public LinearLayout shareBlankLayout;
    public LinearLayout shareBlank2Layout;

    /**
     * Share content copied from intent extras in onCreate; each stays null when its extra is
     * absent.
     */
    public String shareUrl;
    public String shareImg;
    public String shareType;
    public String recordId;
    /**
     * Second record id from the "record_id2" extra, or -1 when that extra is missing; setSource
     * stores it as text.
     */
    public int recordId2;
    public String shareBody;
    public String shareTitle;
    public String showContent;
    /**
     * Raw JSON object from the "param_str" extra; createShareRecord turns it into query
     * parameters.
     */
    public String paramStr;
    /**
     * Long link to shorten; it stays set only when a "param_str" extra is present, and
     * shareToPlatform checks it before calling requestShortUrl.
     */
    public String twShareUrl;
    /**
     * Short link returned by the server; it is written in the network success callbacks and read
     * by PlatformShareCustomizer when OnekeyShare builds the share.
     */
    public String shortUrl;


    /**
     * Pins the font scale to 1 before handing out resources, so the user's system font size does
     * not change text size in this dialog. For example, a fontScale of 1.3 is reset to 1 and
     * pushed back with updateConfiguration. Nothing changes if it is already 1.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1) {//非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * Result callback given to OnekeyShare. It only shows a centered toast for cancel, completion
     * or error, and prints the stack trace on error. It uses the application context because the
     * activity has usually finished by the time the share returns.
     */
    public PlatformActionListener shareCallback = new PlatformActionListener() {
        @Override
        public void onCancel(Platform plat, int action) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_canceled));
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_completed));
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            ToastUtil.showCenterToast(getApplication(), getString(R.string.share_failed));
            t.printStackTrace();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window spans the full width, and its
        // height fits the button sheet.
        this.getWindow().setLayout(-1, -2);
        shareUrl = getIntent().getStringExtra("share_url");
        if (getIntent().hasExtra("tw_share_url")) {
            twShareUrl = getIntent().getStringExtra("tw_share_url");
        }
        // only used together with "param_str" below
        twShareUrl = null;
        shareImg = getIntent().getStringExtra("share_img");
        shareBody = getIntent().getStringExtra("share_body");
        shareTitle = getIntent().getStringExtra("share_title");
        shareType = getIntent().getStringExtra("type");
        recordId = getIntent().getStringExtra("record_id");
        recordId2 = getIntent().getIntExtra("record_id2", -1);
        // show_content is kept only for the MRYS type; the haibao button passes it on only for
        // that same type.
        if (ModuleType.MRYS.getCode().equals(shareType)) {
            showContent = getIntent().getStringExtra("show_content");
        }
        if (getIntent().hasExtra("param_str")) {
            paramStr = getIntent().getStringExtra("param_str");
            twShareUrl = getIntent().getStringExtra("tw_share_url");
        }
        Log.i("share_url", String.valueOf(getIntent().getStringExtra("share_url")));
        Log.i("share_img", String.valueOf(getIntent().getStringExtra("share_img")));
        Log.i("share_body", String.valueOf(getIntent().getStringExtra("share_body")));
        Log.i("share_title", String.valueOf(getIntent().getStringExtra("share_title")));
        Log.i("type", String.valueOf(getIntent().getStringExtra("type")));
        Log.i("record_id", String.valueOf(getIntent().getStringExtra("record_id")));
        Log.i("record_id2", String.valueOf(getIntent().getIntExtra("record_id2", 0)));
        Log.i("show_content", String.valueOf(getIntent().getStringExtra("show_content")));
        // bindViews must run before bindClickListeners, because the listeners attach to the layout
        // fields that bindViews fills.
        bindViews();
        bindClickListeners();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request made by checkPermissionAndShare is handled here; any other
        // request code goes to the superclass.
        if (requestCode == permissionRequestCode) {
            // Only one permission is requested, so only the first result is checked. An empty
            // array, which can occur when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Repeats the choice saved in platformName. An unknown code matches no case, so
                // the dialog just closes.
                switch (platformName) {
                    case "wx":
                        shareToPlatform(Wechat.NAME);
                        break;
                    case "wc":
                        shareToPlatform(WechatMoments.NAME);
                        break;
                    case "qq":
                        shareToPlatform(QQ.NAME);
                        break;
                    case "sn":
                        shareToPlatform(SinaWeibo.NAME);
                        break;
                    case "line":
                        shareToPlatform(Line.NAME);
                        break;
                    case "facebook":
                        shareToPlatform(Facebook.NAME);
                        break;
                }
            } else {
                // 权限被拒绝，提示用户
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether the permission was granted or denied, the same way
            // checkPermissionAndShare closes it after a share starts.
            finish();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Touches that reach the activity itself, not consumed by a button, close the dialog. Requests
     * tagged with logTag are cancelled first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CrashApplication.getHttpQueue().cancelAll(logTag);
        finish();
        return true;
    }

    /**
     * On API 33 and higher the storage check is skipped and the share starts at once. On lower
     * levels a missing WRITE_EXTERNAL_STORAGE grant sends the flow to onRequestPermissionsResult
     * instead.
     */
    public final void checkPermissionAndShare(String platForm) {
        this.platformName = platForm;
        //tiramisu android 13
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 如果没有权限，请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return;
            }
        }
        // Same mapping from button code to ShareSDK platform name as in
        // onRequestPermissionsResult; an unknown code starts no share.
        switch (platForm) {
            case "wx":
                shareToPlatform(Wechat.NAME);
                break;
            case "wc":
                shareToPlatform(WechatMoments.NAME);
                break;
            case "qq":
                shareToPlatform(QQ.NAME);
                break;
            case "sn":
                shareToPlatform(SinaWeibo.NAME);
                break;
            case "line":
                shareToPlatform(Line.NAME);
                break;
            case "facebook":
                shareToPlatform(Facebook.NAME);
                break;
        }
        // finish() runs right after the share starts, unless the storage permission is still
        // being requested (the return above). Later steps (network callbacks, the share UI) may
        // run while this activity is finishing.
        finish();
    }

    /**
     * Used for Line and Facebook when the type is LIUNIAN or REPORT. It sends the fields of
     * paramStr as query parameters, and on a reply with code 0 stores data.short_url and starts
     * the share. If paramStr cannot be parsed, the exception is printed and no share starts.
     */
    public final void createShareRecord(final String platform) {
        String url = "https://h5.app.example/cp/share/add?";
        Log.i("url=", url);
        try {
            ObjectMapper mapperd = new ObjectMapper();
            mapperd.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The raw HashMap class tells Jackson to build a plain map from the top-level JSON
            // object. Unknown properties are already allowed by the line above.
            Map<String, String> mapString = mapperd.readValue(paramStr, HashMap.class);
            url += asUrlParams(mapString);
            new AuthRequest(context, Request.Method.GET, url, "tw_cp_share", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(context, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("share result=", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A non-zero code ends the flow silently: no short link is stored and no
                        // share is shown. A missing "data" or "short_url" field throws and is
                        // printed.
                        if (obj.getInt("code") == 0) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            setShortUrl(dataObj.getString("short_url"));
                            // The share starts only from this callback, so the short link is
                            // already in shortUrl when PlatformShareCustomizer reads it.
                            doOneKeyShare(ShareDialogActivity2.this, platform);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Used for Line and Facebook with other types, when twShareUrl is not blank. It asks the
     * server to shorten twShareUrl for the current member id, then shares the same way
     * createShareRecord does.
     */
    public final void requestShortUrl(final String platform) {
        String url = "https://h5.app.example/api/shorturl/get?";
        Log.i("url=", url);

        try {
            ObjectMapper mapperd = new ObjectMapper();
            mapperd.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Map<String, String> mapString = new HashMap<String, String>();
            // The empty-string prefix turns the member id into text whatever its type.
            mapString.put("user_id", "" + CrashApplication.getInstance().getMemberId());
            // shareToPlatform calls this only when twShareUrl is not blank, so asUrlParams always
            // keeps this entry.
            mapString.put("url", twShareUrl);
            url += asUrlParams(mapString);
            new AuthRequest(context, Request.Method.GET, url, "tw_cp_short", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(context, "服务器开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("share result=", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // As in createShareRecord, any code other than 0 leaves shortUrl unset and
                        // shows no share.
                        if (obj.getInt("code") == 0) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            setShortUrl(dataObj.getString("short_url"));
                            Log.i("share short_url=", getShortUrl());
                            doOneKeyShare(ShareDialogActivity2.this, platform);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The six platform buttons all go through sharePlatform with their code. The two remaining
     * buttons open ShareCommonActivity with the same content and then close this dialog.
     */
    public final void bindClickListeners() {
        shareWxLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "wx");
            }
        });

        shareWcLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "wc");
            }
        });

        shareQqLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "qq");
            }
        });

        shareSinaLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "sn");
            }
        });

        shareFacebookLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "facebook");
            }
        });

        shareLineLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                sharePlatform(ShareDialogActivity2.this, "line");
            }
        });

        shareLiunianLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareCommonActivity.class);
                intent.putExtra("share_url", getShareUrl());
                intent.putExtra("share_title", getShareTitle());
                intent.putExtra("share_body", getShareBody());
                intent.putExtra("share_img", getShareImg());
                intent.putExtra("record_id", getRecordId());
                intent.putExtra("record_id2", getRecordId2());
                // This button always forwards the LIUNIAN type, whatever type this dialog was
                // opened with.
                intent.putExtra("type", ModuleType.LIUNIAN.getCode());
                startActivity(intent);
                finish();
            }
        });

        shareHaibaoLayout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareCommonActivity.class);
                intent.putExtra("share_url", getShareUrl());
                intent.putExtra("share_title", getShareTitle());
                intent.putExtra("share_body", getShareBody());
                intent.putExtra("share_img", getShareImg());
                intent.putExtra("record_id", getRecordId());
                intent.putExtra("record_id2", getRecordId2());
                // A LIUNIAN share is forwarded as REPORT; every other type is passed on unchanged.
                // For example, type LIUNIAN arrives in ShareCommonActivity as REPORT.
                if (ModuleType.LIUNIAN.getCode().equals(getShareType())) {
                    intent.putExtra("type", ModuleType.REPORT.getCode());
                } else {
                    intent.putExtra("type", getShareType());
                }

                if (ModuleType.MRYS.getCode().equals(getShareType())) {
                    intent.putExtra("show_content", getShowContent());
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Looks up every button and sets visibility from shareType. Later rules override earlier ones:
     * for WISH or TOPIC the haibao and liunian buttons are hidden even if an earlier rule showed
     * them. A null type matches no rule, so the layout defaults stay.
     */
    public final void bindViews() {
        this.shareWxLayout = ((LinearLayout) findViewById(R.id.share_wx));
        this.shareWcLayout = ((LinearLayout) findViewById(R.id.share_wc));
        this.shareQqLayout = ((LinearLayout) findViewById(R.id.share_qq));
        this.shareSinaLayout = ((LinearLayout) findViewById(R.id.share_sina));
        this.shareLlLayout = ((LinearLayout) findViewById(R.id.share_ll));
        this.shareHaibaoLayout = ((LinearLayout) findViewById(R.id.share_haibao));
        this.shareLiunianLayout = ((LinearLayout) findViewById(R.id.share_liunian));
        this.shareFacebookLayout = ((LinearLayout) findViewById(R.id.share_facebook));
        this.shareLineLayout = ((LinearLayout) findViewById(R.id.share_line));
        this.shareBlankLayout = ((LinearLayout) findViewById(R.id.share_blank));
        this.shareBlank2Layout = ((LinearLayout) findViewById(R.id.share_blank2));
        // For REPORT and MZY the liunian button is hidden. For LIUNIAN it is shown, and the first
        // spacer is removed so the row stays balanced.
        if (ModuleType.REPORT.getCode().equals(getShareType()) || ModuleType.MZY.getCode().equals(getShareType()) || ModuleType.LIUNIAN.getCode().equals(getShareType())) {
            if (ModuleType.LIUNIAN.getCode().equals(getShareType())) {
                shareLiunianLayout.setVisibility(View.VISIBLE);
                shareBlankLayout.setVisibility(View.GONE);
            } else {
                shareLiunianLayout.setVisibility(View.GONE);
            }
        }
        if (ModuleType.ADDRESSINVITE.getCode().equals(getShareType())) {
            shareLlLayout.setVisibility(View.GONE);
        } else {
            shareLlLayout.setVisibility(View.VISIBLE);
        }
        if (ModuleType.WISH.getCode().equals(getShareType()) || ModuleType.TOPIC.getCode().equals(getShareType())) {
            shareHaibaoLayout.setVisibility(View.GONE);
            shareLiunianLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE: the spacers keep their space, which holds the remaining
            // buttons in place.
            shareBlankLayout.setVisibility(View.INVISIBLE);
            shareBlank2Layout.setVisibility(View.INVISIBLE);
        }

        // Facebook and Line buttons are made INVISIBLE, not GONE, when their app is not installed,
        // so the grid keeps its shape. The check answers through a callback, so the change may
        // come after the first draw.
        ShareSDK.getPlatform(Facebook.NAME).isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                if (!aBoolean) {
                    getFacebookLayout().setVisibility(View.INVISIBLE);
                }
            }
        });
        ShareSDK.getPlatform(Line.NAME).isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                if (!aBoolean) {
                    getLineLayout().setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private LinearLayout getFacebookLayout() {
        return shareFacebookLayout;
    }

    private LinearLayout getLineLayout() {
        return shareLineLayout;
    }

    /**
     * Writes the current user and share content to the "SHARE_WEIXI" preferences before each
     * OnekeyShare share. An empty user name is stored as "未命名". The key "url" holds the image
     * link, not the page link. commit() writes at once, before the share opens.
     */
    public void setPro() {
        SharedPreferences mySharedPreferences = getSharedPreferences("SHARE_WEIXI", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        editor.putString("name", "".equals(CrashApplication.getInstance().getCurrentUser().getName()) ? "未命名" : CrashApplication.getInstance().getCurrentUser().getName());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", shareTitle);
        editor.putString("body", shareBody);
        editor.putString("url", shareImg);
        // Only REPORT adds table_name. For other types, a table_name written by an earlier REPORT
        // share stays in the preferences.
        if(shareType.equals(ModuleType.REPORT.getCode())) {
            editor.putString("table_name", "addressbook");
        }
        editor.commit();
    }

    /**
     * Writes "SHARE_SOURCE": source 1 for LIUNIAN or REPORT, 0 for MZY. Any other type leaves the
     * earlier source value as it was. record_id is always written as recordId2 in text, for
     * example "-1" when the extra was missing.
     */
    public void setSource() {
        SharedPreferences mySharedPreferences = getSharedPreferences("SHARE_SOURCE", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        if (ModuleType.LIUNIAN.getCode().equals(getShareType())) {
            editor.putInt("source", 1);

        }
        if(shareType.equals(ModuleType.REPORT.getCode())) {
            editor.putInt("source", 1);
        }
        if(shareType.equals(ModuleType.MZY.getCode())) {
            editor.putInt("source", 0);
        }
        editor.putString("record_id", "" + recordId2);
        editor.commit();
        // Reads the value back only for logging; -1 means no source has ever been stored.
        Log.i("url==", "" + mySharedPreferences.getInt("source", -1));
    }

    /**
     * The install check only warns; the share below starts whether or not the app is installed.
     * Example: Facebook with type REPORT goes to createShareRecord; Facebook with type MRYS and a
     * set twShareUrl goes to requestShortUrl; WeChat always shares at once.
     */
    public final void shareToPlatform(final String platform) {
        Log.i("type=", getShareType());
        ShareSDK.getPlatform(platform).isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                if (!aBoolean) {
                    Toast.makeText(context, platform + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }

        });
        if (Line.NAME.equals(platform) || Facebook.NAME.equals(platform)) {
            if (ModuleType.LIUNIAN.getCode().equals(getShareType()) || ModuleType.REPORT.getCode().equals(getShareType())) {
                createShareRecord(platform);
            } else {
                if (StringUtils.isNotBlank(twShareUrl)) {
                    requestShortUrl(platform);
                } else {
                    doOneKeyShare(this, platform);
                }
            }
        } else {
            doOneKeyShare(this, platform);
        }
    }

    /**
     * Builds "key=value" pairs joined by '&', with each value URL-encoded in UTF-8, so {"a":"x y"}
     * gives "a=x+y". Blank values are skipped. Pair order follows the map's iteration order. At
     * least one non-blank value is needed, because substring(1) removes the leading '&' of the
     * first pair.
     */
    public static String asUrlParams(Map<String, String> params) {
        Iterator<String> it = params.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next();
            String val = params.get(key);
            if (StringUtils.isBlank(val))
                continue;
            try {
                val = URLEncoder.encode(val, "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            sb.append("&");
            sb.append(key).append("=").append(val);
        }
        return sb.substring(1);
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getShareImg() {
        return this.shareImg;
    }

    public String getShareType() {
        return this.shareType;
    }

    public String getShowContent() {
        return this.showContent;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public int getRecordId2() {
        return this.recordId2;
    }

    public String getShareTitle() {
        return this.shareTitle;
    }

    public String getShareBody() {
        return this.shareBody;
    }

    public String getShortUrl() {
        return this.shortUrl;
    }

    public void setShortUrl(String mshortUrl) {
        this.shortUrl = mshortUrl;
    }

    /**
     * Static entry point that the network callbacks and shareToPlatform use to start OnekeyShare
     * on a given dialog instance.
     */
    public static void doOneKeyShare(ShareDialogActivity2 shareDialogActivity, String platform) {
        shareDialogActivity.shareWithOneKey(platform);
    }

    /**
     * Static entry point used by the click listeners; it goes through the permission check first.
     */
    public static void sharePlatform(ShareDialogActivity2 shareDialogActivity, String platform) {
        shareDialogActivity.checkPermissionAndShare(platform);
    }

    /**
     * Called from shareToPlatform directly or from a network success callback. It first stores
     * preferences: setPro always, and setSource only for LIUNIAN, REPORT and MZY. It then fills
     * OnekeyShare with the same title, text, image and page link for every platform.
     */
    public final void shareWithOneKey(String platform) {
        setPro();
        if (ModuleType.LIUNIAN.getCode().equals(getShareType())) {
            setSource();
        } else if (ModuleType.REPORT.getCode().equals(getShareType()) || ModuleType.MZY.getCode().equals(getShareType())) {
            setSource();
        }
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // A null platform leaves OnekeyShare without a fixed target.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        Log.i("TAG", shareUrl + "====" + shareImg + "====" + shareTitle + "====" + shareBody);
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(shareBody);
        oks.setImageUrl(shareImg);
        oks.setUrl(shareUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("https://www.app.example");
        // setCallback 是对分享操作结果的回调
        oks.setCallback(shareCallback);
        // The customizer runs per platform just before sending, so it can replace the generic
        // fields set above with shortUrl.
        oks.setShareContentCustomizeCallback(new PlatformShareCustomizer());
        // Shown with the SDK's own context, not this activity, which checkPermissionAndShare
        // finishes right after the share starts.
        oks.show(MobSDK.getContext());
    }

    /**
     * Inner, non-static class, so it reads the shortUrl and title of the dialog that created it.
     * Platforms other than Line and Facebook keep the parameters unchanged.
     */
    public class PlatformShareCustomizer implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // 改写 Line 和 Facebook 的分享参数
            if (Line.NAME.equals(platform.getName()) || Facebook.NAME.equals(platform.getName())) {
                if (Line.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_TEXT);
                    paramsToShare.setTitleUrl(getShortUrl());
                    if (paramsToShare.getTitleUrl() != null) {
                        paramsToShare.setText(paramsToShare.getText()
                                + " " + paramsToShare.getTitleUrl());
                    }
                    paramsToShare.setLcDisplayName(getString(R.string.app_name));
                } else if (Facebook.NAME.equals(platform.getName())) {
                    // Facebook is sent as a web page with the app name as a hashtag and the title
                    // as a quote. The page link is replaced only when a short link exists;
                    // otherwise shareUrl stays.
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setHashtag("#" + getString(R.string.app_name));
                    paramsToShare.setQuote(getShareTitle());
                    if (getShortUrl() != null) {
                        paramsToShare.setUrl(getShortUrl());
                    }
                }
            }
        }
    }
}
