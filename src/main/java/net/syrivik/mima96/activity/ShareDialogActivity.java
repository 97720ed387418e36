/*
 * Shows a full-width share panel that sends content from the launching intent (URL, image, title,
 * body, type and record ids) to chat and social platforms through ShareSDK. onCreate copies the
 * extras into fields, initViews picks which buttons appear for the given type and the installed
 * clients, and bindShareButtons ties each button to a code that dispatchShare turns into a
 * platform share. sharePlatform either opens OnekeyShare at once or first asks a server for a
 * short URL, which it stores in shortUrl so ShareContentCustomizer can put it into Line and
 * Facebook posts. Before sharing, setPro and in some paths setSource write user and content
 * details to two SharedPreferences files. Click handlers finish the activity right after starting
 * a share, so results arrive through SDK callbacks that toast on the application context.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

import app.util.AuthRequest;
import app.util.ToastUtil;

import app.enums.ModuleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ShareDialogActivity extends Activity {

    /**
     * Simple class name, passed to cancelAll on the HTTP queue when a touch closes the panel in
     * onTouchEvent.
     */
    public String tag = getClass().getSimpleName();
    public Context context =  this;
    /**
     * Share content copied from intent extras in onCreate; any of these is null when its extra is
     * missing.
     */
    public String shareUrl;
    public String shareImg;
    public String shareBody;
    public String shareTitle;
    public String shareType;
    /**
     * Null until a cp-share or short-URL response with code 0 sets it through setShortUrl;
     * ShareContentCustomizer reads it for Line and Facebook posts.
     */
    public String shortUrl;
    public String recordId;
    /**
     * Holds -1 when the record_id2 extra is absent; setSource stores it as text, so that case is
     * saved as "-1".
     */
    public int recordId2 ;
    /**
     * Only read from the intent for the MRYS type; for every other type it stays null.
     */
    public String showContent;
    /**
     * Ends up non-null only when the param_str extra is present, because onCreate clears it before
     * that branch.
     */
    public String twShareUrl;
    /**
     * Button containers looked up in initViews; they must be set before bindShareButtons adds
     * listeners to them.
     */
    public LinearLayout shareWx;
    public LinearLayout shareWc;
    public LinearLayout shareQq;
    public LinearLayout shareSina;
    public LinearLayout shareLl;
    public LinearLayout shareHaibao;
    public LinearLayout shareLiunian;
    public LinearLayout shareFacebook;
    public LinearLayout shareLine;
    public LinearLayout shareLineLink;
    public LinearLayout shareWeixinLink;
    public LinearLayout shareWcLink;
    public LinearLayout shareBlank,shareBlank2;
    /**
     * JSON object text whose fields become query parameters in requestCpShare.
     */
    public String paramStr;
    /**
     * Compared with the request code in onRequestPermissionsResult; results with any other code go
     * to the superclass.
     */
    public int requestCode = 1;
    /**
     * Last dispatch code passed to dispatchShare, kept so a permission grant can replay that
     * share; empty means nothing is pending and the replay switch does nothing.
     */
    public String pendingPlatform = "";

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration configuration = res.getConfiguration();
            // Pins fontScale at 1.0 so the system font size setting does not scale this layout's
            // text; the inequality check means updateConfiguration runs only when the scale
            // differs from 1.0.
            if (configuration != null && configuration.fontScale != 1.0F) {
                configuration.fontScale = 1.0F;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_dialog);
        // Full screen width, with the height wrapped to the content of share_dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shareUrl = getIntent().getStringExtra("share_url");
        if(getIntent().hasExtra("tw_share_url")){
            twShareUrl = getIntent().getStringExtra("tw_share_url");
        }
        // Clears whatever the branch above read, so tw_share_url is kept only through the
        // param_str branch below.
        twShareUrl = null;
        shareImg = getIntent().getStringExtra("share_img");
        shareBody = getIntent().getStringExtra("share_body");
        shareTitle = getIntent().getStringExtra("share_title");
        shareType = getIntent().getStringExtra("type");
        recordId = getIntent().getStringExtra("record_id");
        recordId2 = getIntent().getIntExtra("record_id2", -1);
        if(ModuleType.MRYS.getCode().equals(shareType)){
            showContent = getIntent().getStringExtra("show_content");
        }
        // param_str and tw_share_url are read together; without param_str, requestCpShare has no
        // JSON to parse and sharePlatform never takes the short-URL path.
        if (getIntent().hasExtra("param_str")) {
            paramStr = getIntent().getStringExtra("param_str");
            twShareUrl = getIntent().getStringExtra("tw_share_url");
        }
        // String.valueOf makes missing extras log as "null"; the record_id2 log uses a default of
        // 0, while the field above defaults to -1.
        Log.i("share_url", String.valueOf(getIntent().getStringExtra("share_url")));
        Log.i("share_img", String.valueOf(getIntent().getStringExtra("share_img")));
        Log.i("share_body", String.valueOf(getIntent().getStringExtra("share_body")));
        Log.i("share_title", String.valueOf(getIntent().getStringExtra("share_title")));
        Log.i("type", String.valueOf(getIntent().getStringExtra("type")));
        Log.i("record_id", String.valueOf(getIntent().getStringExtra("record_id")));
        Log.i("record_id2", String.valueOf(getIntent().getIntExtra("record_id2", 0)));
        Log.i("show_content", String.valueOf(getIntent().getStringExtra("show_content")));


        // initViews must run first, because bindShareButtons dereferences the view fields it
        // assigns.
        initViews();
        bindShareButtons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Only the first grant result is checked; an empty result array counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the share saved in pendingPlatform with the same mapping as
                // dispatchShare, but without updating pendingPlatform again.
                switch (pendingPlatform) {
                    case "wx": // 微信
                        sharePlatform(Wechat.NAME);
                        break;
                    case "wc": // 朋友圈
                        sharePlatform(WechatMoments.NAME);
                        break;
                    case "qq": // QQ
                        sharePlatform(QQ.NAME);
                        break;
                    case "sn": // 新浪微博
                        sharePlatform(SinaWeibo.NAME);
                        break;
                    case "facebook":
                        sharePlatform(Facebook.NAME);
                        break;
                    case "line":
                        shareLineContent();
                        break;
                    default:
                        break;
                }
            } else {
                // 用户拒绝了权限请求
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Countly's session tracking is paired: this start is closed by the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch not consumed by any child view, such as one on the area around the buttons,
        // cancels HTTP requests tagged with this class name and closes the panel.
        CrashApplication.getHttpQueue().cancelAll(tag);
        finish();
        return true;
    }


    public final void initViews() {
        shareWx = (LinearLayout) findViewById(R.id.share_wx);
        shareWc = (LinearLayout) findViewById(R.id.share_wc);
        shareQq = (LinearLayout) findViewById(R.id.share_qq);
        shareSina = (LinearLayout) findViewById(R.id.share_sina);
        shareLl = (LinearLayout) findViewById(R.id.share_ll);

        shareHaibao = (LinearLayout)findViewById(R.id.share_haibao);
        shareLiunian = (LinearLayout)findViewById(R.id.share_liunian);
        shareFacebook = (LinearLayout) findViewById(R.id.share_facebook);
        shareLine = (LinearLayout) findViewById(R.id.share_line);
        shareLineLink = (LinearLayout) findViewById(R.id.share_line_link);
        shareWeixinLink = (LinearLayout) findViewById(R.id.share_weixin_link);
        shareWcLink = (LinearLayout) findViewById(R.id.share_wc_link);
        shareBlank = (LinearLayout)findViewById(R.id.share_blank);
        shareBlank2 = (LinearLayout)findViewById(R.id.share_blank2);

        // Trace for LIUNIAN: the liunian button is shown and the first blank spacer removed; for
        // REPORT or MZY the liunian button is removed; for other types its visibility is left as
        // the layout sets it.
        if(ModuleType.REPORT.getCode().equals(shareType)||ModuleType.MZY.getCode().equals(shareType)||ModuleType.LIUNIAN.getCode().equals(shareType)){
            if(ModuleType.LIUNIAN.getCode().equals(shareType)) {
                shareLiunian.setVisibility(View.VISIBLE);
                shareBlank.setVisibility(View.GONE);
            }else{
                shareLiunian.setVisibility(View.GONE);
            }
        }
        // Later checks can override this: NEWS, VIDEO and VIP remove shareLl again below, whatever
        // this branch set.
        if(ModuleType.ADDRESSINVITE.getCode().equals(shareType)){
            shareLl.setVisibility(View.GONE);
        }else{
            shareLl.setVisibility(View.VISIBLE);
        }
        // WISH and TOPIC remove both the poster and liunian buttons, overriding the
        // LIUNIAN-related setting above.
        if(ModuleType.WISH.getCode().equals(shareType)||ModuleType.TOPIC.getCode().equals(shareType)){
            shareHaibao.setVisibility(View.GONE);
            shareLiunian.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the QQ and Weibo slots taking space, so the remaining
        // buttons do not shift position.
        if(ModuleType.NEWS.getCode().equals(shareType)||
           ModuleType.VIDEO.getCode().equals(shareType)||
           ModuleType.VIP.getCode().equals(shareType)){
           shareQq.setVisibility(View.INVISIBLE);
           shareSina.setVisibility(View.INVISIBLE);
           shareLl.setVisibility(View.GONE);
        }

        if(ModuleType.ASKBIRTHDAY.getCode().equals(shareType)){
            // ASKBIRTHDAY hides the poster button but keeps its slot.
            shareHaibao.setVisibility(View.INVISIBLE);
        }
        // The Facebook button starts in the state the layout gives it and is only removed when the
        // callback reports no valid client.
        final Platform facebookPlatform = ShareSDK.getPlatform(Facebook.NAME);
        facebookPlatform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    ShareDialogActivity.this.shareFacebook.setVisibility(View.GONE);
                }
            }
        });
        // The reverse rule to Facebook: the Line button is only made visible when the callback
        // reports a valid client, otherwise it keeps its layout visibility.
        final Platform linePlatform = ShareSDK.getPlatform(Line.NAME);
        linePlatform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    return;
                }
                ShareDialogActivity.this.shareLine.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 微信，微博，QQ分享
     */
    public PlatformActionListener actionListener = new PlatformActionListener() {
        // Shared by OnekeyShare in showOneKeyShare and by the two WeChat invite methods; each
        // outcome only shows a centered toast built on the application context, since the click
        // handlers finish the activity right after starting the share.
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            ToastUtil.showCenterToast(getApplication(),getString(R.string.share_completed));
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtil.showCenterToast(getApplication(),getString(R.string.share_failed));
            throwable.printStackTrace();
        }
        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.showCenterToast(getApplication(),getString(R.string.share_canceled));
        }
    };

    /**
     * Shares an image post to Line with the title and share URL on two lines of text; nothing is
     * sent and a toast appears when the Line client is not valid.
     */
    public final void shareLineContent() {
        final Platform linePlatform = ShareSDK.getPlatform(Line.NAME);
        linePlatform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if (!isClientValid) {
                    Toast.makeText(context, linePlatform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                String text = getShareTitle(ShareDialogActivity.this);
                String url  = getShareUrl(ShareDialogActivity.this);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                sp.setImageUrl(getShareImg(ShareDialogActivity.this));
                sp.setText(text + "\n" + url);
                // Preferences are written before the share starts, whatever its outcome; setSource
                // is added only for report, mzy and sign types.
                setPro();
                if("report".equals(getShareType(ShareDialogActivity.this))||
                   "mzy".equals(getShareType(ShareDialogActivity.this))||
                   "sign".equals(getShareType(ShareDialogActivity.this))   ){
                    setSource();
                }
                // Uses its own listener rather than actionListener; it toasts the same messages
                // but does not print the error's stack trace.
                linePlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_completed));
                    }
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_failed));
                    }
                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_canceled));
                    }
                });
                linePlatform.share(sp);
            }
        });
    }


    /**
     * Sends a plain-text VIP invite to Line, built from the current user's nickname and a link
     * carrying their uid as refid.
     */
    public final void shareLineInvite() {
        final Platform linePlatform = ShareSDK.getPlatform(Line.NAME);
        linePlatform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    Toast.makeText(context, linePlatform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The nickname is read without a null check on the current user, so a user must be
                // loaded before this button is used.
                String content = CrashApplication.getInstance().getCurrentUser().getNickname()+"邀请你加入乐享VIP，知己知彼享幸福人生";
                String imgUrl = "https://h5.apihost.example/line/vip/?refid="+CrashApplication.getInstance().getUid();
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setShareType(Platform.SHARE_TEXT);
                shareParams.setText(content+"\n"+imgUrl);

                // The same preference writes as a content share run here, even though the shared
                // text is an invite rather than the intent's content.
                ShareDialogActivity.this.setPro();
                if("report".equals(getShareType(ShareDialogActivity.this))||
                   "mzy".equals(getShareType(ShareDialogActivity.this))||
                   "sign".equals(getShareType(ShareDialogActivity.this))   ){
                    ShareDialogActivity.this.setSource();
                }
                linePlatform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_completed));
                    }
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_failed));
                    }
                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtil.showCenterToast(getApplication(),getString(R.string.share_canceled));
                    }
                });
                linePlatform.share(shareParams);
            }
        });
    }

    /**
     * Sends a VIP invite to a WeChat chat as a web page whose title and text are the same invite
     * sentence and whose link carries the user's uid as refid.
     */
    public final void shareWechatInvite() {
        final Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        weChat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    Toast.makeText(context, weChat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = CrashApplication.getInstance().getCurrentUser().getNickname()+"邀请你加入乐享VIP，知己知彼享幸福人生";
                String url = "https://wx.shareapp.example/vip/?refid=" + CrashApplication.getInstance().getUid();

                Platform.ShareParams sp = new Platform.ShareParams();
                // SHARE_WEBPAGE needs the URL set below; the intent's share_url and share_img are
                // not used for invites.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(content);
                sp.setText(content);
                sp.setUrl(url);

                ShareDialogActivity.this.setPro();
                if("report".equals(getShareType(ShareDialogActivity.this))||
                        "mzy".equals(getShareType(ShareDialogActivity.this))||
                        "sign".equals(getShareType(ShareDialogActivity.this))   ){
                    ShareDialogActivity.this.setSource();
                }
                // Results go to the shared actionListener, so success, failure and cancel only
                // toast.
                weChat.setPlatformActionListener(actionListener);
                weChat.share(sp);
            }
        });

    }

    /**
     * Same invite as shareWechatInvite, with the same content and link, but posted to WeChat
     * Moments instead of a chat.
     */
    public final void shareWechatMomentsInvite() {
        final Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
        weChat.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    Toast.makeText(context, weChat.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = CrashApplication.getInstance().getCurrentUser().getNickname()+"邀请你加入乐享VIP，知己知彼享幸福人生";
                String url = "https://wx.shareapp.example/vip/?refid=" + CrashApplication.getInstance().getUid();

                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(content);
                sp.setText(content);
                sp.setUrl(url);
                ShareDialogActivity.this.setPro();
                if("report".equals(getShareType(ShareDialogActivity.this))||
                        "mzy".equals(getShareType(ShareDialogActivity.this))||
                        "sign".equals(getShareType(ShareDialogActivity.this))   ){
                    ShareDialogActivity.this.setSource();
                }
                weChat.setPlatformActionListener(actionListener);
                weChat.share(sp);
            }
        });

    }

    /**
     * Every handler finishes the activity right after starting its share; the share itself goes on
     * through SDK callbacks that may run after the activity has finished.
     */
    public final void bindShareButtons() {
        shareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes wx, wc, qq, sn, facebook and line go through dispatchShare so
                // pendingPlatform records them for a permission replay.
                dispatchShare("wx");
                finish();
            }
        });
        shareWc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare("wc");
                finish();
            }
        });
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare("qq");
                finish();
            }
        });
        shareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare("sn");
                finish();
            }
        });


        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare("facebook");
                finish();
            }
        });

        shareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchShare("line");
                finish();
            }
        });

        // The three link buttons call the invite methods directly, so they do not set
        // pendingPlatform and a permission grant does not replay them.
        shareLineLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLineInvite();
                finish();
            }
        });

        shareWeixinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechatInvite();
                finish();
            }
        });

        shareWcLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWechatMomentsInvite();
                finish();
            }
        });

        // Opens ShareCommonActivity with the same content but with the type forced to LIUNIAN,
        // whatever type this panel was opened with.
        shareLiunian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShareCommonActivity.class);
                intent.putExtra("share_url", getShareUrl(ShareDialogActivity.this));
                intent.putExtra("share_title",getShareTitle(ShareDialogActivity.this));
                intent.putExtra("share_body", getShareBody(ShareDialogActivity.this));
                intent.putExtra("share_img",getShareImg(ShareDialogActivity.this));
                intent.putExtra("record_id",getRecordId(ShareDialogActivity.this));
                intent.putExtra("record_id2",getRecordId2(ShareDialogActivity.this));
                intent.putExtra("type", ModuleType.LIUNIAN.getCode());
                startActivity(intent);
                finish();
            }
        });

        shareHaibao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShareCommonActivity.class);
                intent.putExtra("share_url",getShareUrl(ShareDialogActivity.this));
                intent.putExtra("share_title",getShareTitle(ShareDialogActivity.this));
                intent.putExtra("share_body", getShareBody(ShareDialogActivity.this));
                intent.putExtra("share_img", getShareImg(ShareDialogActivity.this));
                intent.putExtra("record_id",getRecordId(ShareDialogActivity.this));
                intent.putExtra("record_id2",getRecordId2(ShareDialogActivity.this));
                // A LIUNIAN panel hands REPORT to the poster screen, e.g. type LIUNIAN becomes
                // REPORT, while any other type is passed through unchanged.
                if(ModuleType.LIUNIAN.getCode().equals(getShareType(ShareDialogActivity.this))){
                    intent.putExtra("type", ModuleType.REPORT.getCode());
                }else{
                    intent.putExtra("type",getShareType(ShareDialogActivity.this));
                }
                // show_content is only forwarded for MRYS, the one type for which onCreate read
                // it.
                if(ModuleType.MRYS.getCode().equals(getShareType(ShareDialogActivity.this))){
                    intent.putExtra("show_content",getShowContent(ShareDialogActivity.this));
                }
                startActivity(intent);
                finish();
            }
        });
    }

    public final void dispatchShare(String s) {
        // Stored before the switch, so even an unknown code replaces the pending one and then
        // falls to the default case, which does nothing.
        pendingPlatform = s;
        switch (s) {
            case "wx": // 微信
                sharePlatform(Wechat.NAME);
                break;
            case "wc": // 朋友圈
                sharePlatform(WechatMoments.NAME);
                break;
            case "qq": // QQ
                sharePlatform(QQ.NAME);
                break;
            case "sn": // 新浪微博
                sharePlatform(SinaWeibo.NAME);
                break;
            case "facebook":
                sharePlatform(Facebook.NAME);
                break;
            // Line skips sharePlatform and goes to shareLineContent, so from this switch only
            // Facebook reaches the Line-or-Facebook branch in sharePlatform.
            case "line":
                shareLineContent();
                break;
            default:
                break;
        }
    }

    /**
     * 分享平台
     * @param platfromName 平台名称
     */
    public final void sharePlatform(final String platfromName){
        // Routes one platform share: Line or Facebook may first fetch a short URL from the server,
        // and every other platform opens OnekeyShare directly.
        Log.i("type=",shareType);
        Log.i("platformName=",platfromName);
        Platform platform = ShareSDK.getPlatform(platfromName);
        // The callback only shows a not-installed toast; the routing below does not wait for it or
        // depend on its result.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isClientValid) {
                if(!isClientValid){
                    Toast.makeText(context, platfromName+getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(Line.NAME.equals(platfromName)
            || Facebook.NAME.equals(platfromName)){
            // LIUNIAN and REPORT get their short URL from the cp-share endpoint built from
            // paramStr; other types use the short-URL endpoint only when twShareUrl is set, else
            // share without a short URL.
            if((ModuleType.LIUNIAN.getCode()).equals(shareType) || ModuleType.REPORT.getCode().equals(shareType)){
                requestCpShare(platfromName);
            }else if(StringUtils.isNotBlank(twShareUrl)){
                requestShortUrl(platfromName);
            }else{
                showOneKeyShare(platfromName);
            }
        }else {
            showOneKeyShare(platfromName);
        }
    }

    /**
     * Builds a query string from the map, skipping blank values and URL-encoding the rest as
     * UTF-8; e.g. {url="a b", user_id=""} gives "url=a+b". Pair order follows the map's iteration
     * order.
     */
    public static String asUrlParams(Map<String, String> paramMap) {
        Set<String> set = paramMap.keySet();
        Iterator<String> iterator = set.iterator();
        StringBuilder strBuf = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = paramMap.get(key);
            // Blank values are dropped entirely, so their keys never appear in the query string.
            if (StringUtils.isBlank(value)) {
                continue;
            }
            // If the encoding were rejected, the raw value would be appended unencoded, because
            // the exception is swallowed.
            try {
                value = URLEncoder.encode(value, "utf-8");
            }catch (UnsupportedEncodingException e){
            }
            strBuf.append("&").append(key).append("=").append(value);
        }
        // Needs at least one non-blank value: every pair is written with a leading "&" that is
        // stripped here, and with none the empty buffer makes substring(1) throw
        // StringIndexOutOfBoundsException.
        return strBuf.substring(1);
    }

    /**
     * Turns paramStr into query parameters for the cp-share endpoint; on a code 0 reply it stores
     * the returned short_url and then opens OnekeyShare for the platform.
     */
    public final void requestCpShare(final String platfromName) {
        String url = "https://h5.apihost.example/cp/share/add?";
        Log.i("url=",url);
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Any parse or encoding failure is caught by the outer catch below and only printed,
            // so no request is made and no share happens.
            Map<String, String> paramMap = mapper.readValue(paramStr,HashMap.class);
            String urlParams = asUrlParams(paramMap);
           url = url+urlParams;

            // Only the constructor is called here; the reply is handled in onSuccess or onError
            // below.
            new AuthRequest(context,Request.Method.GET, url, "tw_cp_share", false) {
                @Override
                public void onSuccess(String result) {
                    Log.i("share result=", result);//返回的结果
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // With any other code, or a reply missing data or short_url, nothing is
                        // shared and no toast is shown; the JSON exception is only printed.
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            setShortUrl(ShareDialogActivity.this, dataObject.getString("short_url"));
                            showOneKeyShareFrom(ShareDialogActivity.this, platfromName);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(context,"服务器开小差了，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to shorten twShareUrl for the current member; on a code 0 reply it stores
     * short_url and opens OnekeyShare, just like requestCpShare.
     */
    public final void requestShortUrl(final String platfromName) {
        String url = "https://h5.apihost.example/api/shorturl/get?";
        Log.i("url=",url);
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            Map<String, String> paramMap = new HashMap<>();
            // The member id is turned into text by string concatenation, so a numeric id such as
            // 42 is sent as user_id=42.
            paramMap.put("user_id",""+ CrashApplication.getInstance().getMemberId());
            paramMap.put("url",twShareUrl);
            String urlParams = asUrlParams(paramMap);
            url = url+urlParams;

            new AuthRequest(context,Request.Method.GET, url, "tw_cp_short", false) {
                @Override
                public void onSuccess(String result) {
                    Log.i("share result=", result);//返回的结果
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // As in requestCpShare, a nonzero code ends the flow silently with no
                        // share and no message.
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            setShortUrl(ShareDialogActivity.this, dataObject.getString("short_url"));
                            Log.i("share short_url=",getShortUrl(ShareDialogActivity.this));
                            showOneKeyShareFrom(ShareDialogActivity.this, platfromName);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(context,"服务器开小差了，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Opens OnekeyShare with the intent's title, URL, body and image, after writing the share
     * preferences; the Line and Facebook content is then adjusted by ShareContentCustomizer.
     */
    public final void showOneKeyShare(String platfromName){

        Log.i("showShare2",platfromName);
        // setPro runs for every share through here; setSource only for LIUNIAN, REPORT and MZY.
        setPro();
        if((ModuleType.LIUNIAN.getCode()).equals(shareType)){
            setSource();
        }else if(ModuleType.REPORT.getCode().equals(shareType)||ModuleType.MZY.getCode().equals(shareType)){
            setSource();
        }
        //快捷分享SDK 控制客户端接口展示
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // With a platform name set, OnekeyShare shares to that platform directly; a null name
        // leaves the platform unset.
        if(platfromName != null){
            oks.setPlatform(platfromName);
        }

        Log.i("TAG",getShareUrl(this)+"===="+
                getShareImg(this)+"====" +
                getShareTitle(this)+"===="+
                getShareBody(this));
        oks.setTitle(getShareTitle(this));
        oks.setTitleUrl(getShareUrl(this));
        oks.setText(getShareBody(this));
        oks.setImageUrl(getShareImg(this));

        // The same share URL goes into titleUrl and url; the site URL is a fixed address rather
        // than one from the intent.
        oks.setUrl(getShareUrl(this));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("https://www.shareapp.example");

        oks.setCallback(actionListener);

        // The customizer reads shortUrl when the SDK calls onShare, so a short URL set before this
        // call is what ends up in Line and Facebook posts.
        ShareContentCustomizer shareContentCustomize = new ShareContentCustomizer();
        oks.setShareContentCustomizeCallback(shareContentCustomize);

        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

    /**
     * Hook that OnekeyShare calls just before sharing; it changes the params for Line and Facebook
     * only and leaves other platforms as they are.
     */
    public class ShareContentCustomizer implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if(Line.NAME.equals(platform.getName()) || Facebook.NAME.equals(platform.getName())) {
                if (Line.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_TEXT);
                    paramsToShare.setTitleUrl(getShortUrl(ShareDialogActivity.this));
                    if(paramsToShare.getTitleUrl() != null) {
                        paramsToShare.setText(paramsToShare.getText() + " " + paramsToShare.getTitleUrl());
                    }
                    // Line is also given the app name as its display name.
                    paramsToShare.setLcDisplayName(getString(R.string.app_name));
                } else if (Facebook.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    // Facebook shares a web page tagged with "#" plus the app name, quoting the
                    // share title. Its URL is shortUrl when one was set, else the page URL.
                    paramsToShare.setHashtag("#"+getString(R.string.app_name));
                    paramsToShare.setQuote(getShareTitle(ShareDialogActivity.this));
                    if (getShortUrl(ShareDialogActivity.this) != null) {
                        paramsToShare.setUrl(getShortUrl(ShareDialogActivity.this));
                    }
                }
            }
        }

    }

    public void setPro() {
        // Records who shared and what in the SHARE_WEIXI file: uid, a share flag, the name (a
        // placeholder when the nickname is an empty string), solar birth date and the title, body
        // and image.
        SharedPreferences preferences = getSharedPreferences("SHARE_WEIXI", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        // Only an exactly empty nickname gets the placeholder; a null nickname is stored as null.
        editor.putString("name",("".equals(CrashApplication.getInstance().getCurrentUser().getNickname()))?"未命名":CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        editor.putString("title", shareTitle);//分享标题
        editor.putString("body", shareBody);//分享内容
        // The key "url" holds the share image, not the share link.
        editor.putString("url", shareImg);//分享图片


        //增加源是否是报告分享
        if(shareType.equals(ModuleType.REPORT.getCode())){
            // table_name is written only for REPORT and never removed, so a value from an earlier
            // report share stays in the file for later shares. shareType must be non-null in the
            // check above, because it is dereferenced directly.
            editor.putString("table_name","addressbook");
        }
        // commit writes synchronously on the calling thread before the share is started.
        editor.commit();
    }

    /**
     * 保存分享源需要用到的配置
     */
    public void setSource() {
        // Records where the share came from in the SHARE_SOURCE file: LIUNIAN and REPORT store
        // source 1, MZY stores 0, and other types such as sign leave any earlier source in place.
        SharedPreferences sharePreferences = getSharedPreferences("SHARE_SOURCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        if ((ModuleType.LIUNIAN.getCode()).equals(shareType)) {
            editor.putInt("source", 1); //流年
        }
        // Unlike the LIUNIAN check above, these two dereference shareType, so setSource needs a
        // non-null type.
        if(shareType.equals(ModuleType.REPORT.getCode())) {
            editor.putInt("source", 1); //报告
        }
        if(shareType.equals(ModuleType.MZY.getCode())) {
            editor.putInt("source", 0); //密之源
        }
        // record_id is always rewritten, e.g. recordId2 of 57 is saved as "57" and a missing extra
        // as "-1".
        editor.putString("record_id",recordId2+"");
        editor.commit();
        // Reads the value back after commit only for logging; -1 means no source has ever been
        // stored.
        Log.i("url==",""+sharePreferences.getInt("source",-1));
    }


    /**
     * Static helpers that call methods on, or read and write fields of, the given activity; the
     * anonymous request callbacks use showOneKeyShareFrom and setShortUrl to reach this instance.
     */
    public static void showOneKeyShareFrom(ShareDialogActivity context,String platName) {
        context.showOneKeyShare(platName);
    }

    public static void shareWechatInviteFrom(ShareDialogActivity context) {
        context.shareWechatInvite();
    }

    public static void shareWechatMomentsInviteFrom(ShareDialogActivity context) {
        context.shareWechatMomentsInvite();
    }

    public static void shareLineInviteFrom(ShareDialogActivity context) {
        context.shareLineInvite();
    }

    public static String getShareUrl(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareUrl;
    }

    public static String getShareImg(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareImg;
    }

    public static String getShareBody(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareBody;
    }

    public static String getShareType(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareType;
    }

    public static String getShowContent(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.showContent;
    }

    public static String getShareTitle(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareTitle;
    }

    public static String getRecordId(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.recordId;
    }

    public static int getRecordId2(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.recordId2;
    }

    /**
     * Returns null until a short-URL reply has been handled, which the customizer checks before
     * using it.
     */
    public static String getShortUrl(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shortUrl;
    }

    /**
     * The only writer of shortUrl; the value persists for this instance and is not cleared between
     * shares.
     */
    public static void setShortUrl(ShareDialogActivity shareDialogActivity,String shortUrl) {
        shareDialogActivity.shortUrl = shortUrl;
    }


    /**
     * Passes the code straight to dispatchShare, so it also overwrites pendingPlatform.
     */
    public static void dispatchShareFrom(ShareDialogActivity shareDialogActivity, String line) {
        shareDialogActivity.dispatchShare(line);
    }

    public static LinearLayout getShareFacebook(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareFacebook;
    }

    public static LinearLayout getShareLine(ShareDialogActivity shareDialogActivity) {
        return shareDialogActivity.shareLine;
    }
}
