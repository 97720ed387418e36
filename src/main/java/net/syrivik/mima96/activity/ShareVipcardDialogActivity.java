/*
 * A dialog-style activity that shares a webpage card to either WeChat chat or WeChat Moments
 * through ShareSDK. onCreate reads the link, image, body and title from the intent extras, then
 * wires the two layouts so that a tap calls shareByChannel and closes the dialog. Both share paths
 * initialize MobSDK, build identical webpage ShareParams from those extras, write isPresent=true
 * into the PRESENT_SP preferences and set AppConfig.transferOnRestart. A touch that no child view
 * consumes cancels the Volley requests tagged with this class name and finishes. getResources pins
 * the font scale to 1.0.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mob.MobSDK;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;

import cache.CacheManager;

/**
 * 分享到微信、微信朋友圈
 */
public class ShareVipcardDialogActivity extends Activity
{

    private Context context;
    private LinearLayout wxLayout, wcLayout;
    private String shareUrl, shareImage, shareBody, shareTitle, cardSn, showContent;
    private CacheManager helper;
    /**
     * The simple class name serves as the Volley tag, and onTouchEvent cancels every queued
     * request carrying that tag.
     */
    private String requestTag = getClass().getSimpleName();
    private int permissionRequestCode = 1, wxMomentsCode = 2;
    /**
     * While this stays empty, replaying it through shareByChannel matches no case and shares
     * nothing.
     */
    private String pendingShareChannel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_vipcard_dialog);
        context = this;
        Window dialogWindow = getWindow();
        // The window takes the full screen width but is only as tall as the inflated layout.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // An absent extra yields null, and that null is passed unchanged into the ShareParams
        // setters.
        shareUrl = this.getIntent().getStringExtra("share_url");
        shareImage = this.getIntent().getStringExtra("share_img");
        shareBody = this.getIntent().getStringExtra("share_body");
        shareTitle = this.getIntent().getStringExtra("share_title");
        cardSn = this.getIntent().getStringExtra("sn");
        showContent = this.getIntent().getStringExtra("show_content");
        // findViews must run before bindClickListeners, because the listeners are set on the
        // fields it assigns, which are still null beforehand.
        findViews();
        bindClickListeners();
    }

    @Override
    public Resources getResources()
    {
        // Every call forces fontScale back to 1.0 on the shared Configuration, so text ignores the
        // system font-size setting. For example, a scale of 1.15 is rewritten to 1.0 and pushed
        // with updateConfiguration, while a scale already at 1.0 skips the update.
        Resources res = super.getResources();
        if (res != null)
        {
            Configuration config = res.getConfiguration();
            if (config != null)
            {
                if (config.fontScale != 1.0f)
                {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    private void bindClickListeners()
    {
        wxLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareByChannel("wx");
                // The dialog closes right after the share call is made, whatever the share's
                // outcome.
                ShareVipcardDialogActivity.this.finish();
            }
        });
        wcLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareByChannel("wc");
                ShareVipcardDialogActivity.this.finish();
            }
        });
    }

    private void shareByChannel(String channel)
    {
        // Switching on a null channel would throw a NullPointerException, and any string other
        // than wx or wc falls through and does nothing.
        switch (channel)
        {
            case "wx":
                shareToWechat();
                break;
            case "wc":
                shareToMoments();
                break;
        }
    }

    private void findViews()
    {
        wxLayout = (LinearLayout) findViewById(R.id.linearLayout_wx);
        wcLayout = (LinearLayout) findViewById(R.id.linearLayout_wc);
    }

    /**
     * 转赠
     */
    private void transferVipCard()
    {
        Map<String, String> params = new HashMap<>();
        params.put("userId", CrashApplication.getInstance().getMemberId() + "");
        if (StringUtils.isNotBlank(cardSn))
        {
            params.put("sn", cardSn);
            String fetchGiftUrl = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/vipCard/transfer");
            new AuthRequest(context, Request.Method.POST, fetchGiftUrl, "vip_card_transfer", params, "", false)
            {
                @Override
                public void onSuccess(String result)
                {
                    Log.i("result=", result);
                    try
                    {
                        JSONObject json = new JSONObject(result);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        if (json.getInt("code") == 0)
                        {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("vip_card_refresh_present");
                            ShareVipcardDialogActivity.this.sendBroadcast(resultIntent);
                            cardSn = "";
                        }
                        Toast.makeText(ShareVipcardDialogActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError e)
                {
                    e.printStackTrace();
                }
            };
        } else
        {
            Toast.makeText(context, getResources().getString(R.string.vip_snpresent_warning), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes the touch, so taps outside the share buttons both drop pending
        // requests and dismiss the dialog.
        CrashApplication.getHttpQueue().cancelAll(requestTag);
        finish();
        return true;
    }

    /**
     * 分享至微信
     */
    private void shareToWechat()
    {
        // MobSDK is initialized on every share, before the platform lookup.
        MobSDK.init(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText(shareBody);
        sp.setImageUrl(shareImage);
        sp.setUrl(shareUrl);
        // 获取SharedPreferences对象
        SharedPreferences sharedPre = getSharedPreferences("PRESENT_SP", MODE_PRIVATE);
        // 获取Editor对象
        SharedPreferences.Editor editor = sharedPre.edit();
        // 设置参数
        editor.putBoolean("isPresent", true);
        // 提交
        editor.commit();
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.share(sp);
        // This flag is set only after share() returns, so an exception from getPlatform or share
        // leaves isPresent written but this flag unchanged.
        AppConfig.transferOnRestart = true;
    }

    /**
     * 分享至微信微信朋友圈
     */
    private void shareToMoments()
    {
        // The steps match shareToWechat, except that the platform looked up is WechatMoments.NAME.
        MobSDK.init(this);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareTitle);
        sp.setText(shareBody);
        sp.setImageUrl(shareImage);
        sp.setUrl(shareUrl);
        // 获取SharedPreferences对象
        SharedPreferences sharedPre = getSharedPreferences("PRESENT_SP", MODE_PRIVATE);
        // 获取Editor对象
        SharedPreferences.Editor editor = sharedPre.edit();
        // 设置参数
        editor.putBoolean("isPresent", true);
        // 提交
        editor.commit();
        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
        plat.share(sp);
        AppConfig.transferOnRestart = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only results for permissionRequestCode are handled here, and every other code goes to
        // the superclass. A grant replays pendingShareChannel, while a denial or an empty result
        // array shows a toast.
        if (requestCode == permissionRequestCode)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                shareByChannel(pendingShareChannel);
            } else
            {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
