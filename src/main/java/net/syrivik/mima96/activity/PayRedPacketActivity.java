/*
 * Shows a share prompt whose title, link, description and thumbnail come from the launching
 * intent, and shares them through the ShareSDK one-key share panel. Pressing share first checks
 * the network, then on API 32 and below makes sure WRITE_EXTERNAL_STORAGE is granted, asking for
 * it and resuming in onRequestPermissionsResult if not. Once allowed, share() runs and the
 * activity finishes. The close button, or any touch not taken by a child view, also finishes it.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.mob.MobSDK;

import app.util.NetworkUtils;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;

import androidx.core.app.ActivityCompat;

public class PayRedPacketActivity extends Activity {
    public ImageView imageView, closeButton;
    public Button shareButton;


    public Context context;
    public int memberId;
    public String title, url, desc,thumbUrl;
    public String tag = getClass().getSimpleName();
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult to recognise this
     * screen's own request.
     */
    public int requestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_red_packet_activity);

        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        desc = getIntent().getStringExtra("desc");
        thumbUrl = getIntent().getStringExtra("thumb");
        initView();
        bindEvents();
    }

    public void initView() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        imageView = (ImageView) findViewById(R.id.image);
        shareButton = (Button) findViewById(R.id.share_btn);
    }

    public void bindEvents() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayRedPacketActivity.this.finish();
            }
        });

        // The empty listener makes the image clickable, so taps on it are consumed and do not
        // reach onTouchEvent, which would close the screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // From API 33 the storage check is skipped and sharing proceeds directly.
                    if (Build.VERSION.SDK_INT <= 32) {
                        // 判断是否已经拥有写入权限
                        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(PayRedPacketActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PayRedPacketActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                            // Sharing waits for the permission callback instead of running now.
                            return;
                        }
                    }
                    share();
                    finish();
                } else
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 处理权限申请的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty result array, as when the request is interrupted, is treated like a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                share();
                finish();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Results for other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes it.
        finish();
        return true;
    }


    public final void share() {
        // The url field is overwritten with the signed link, so that same link is both shared and
        // saved in the preferences below.
        url = UrlBuilder.appendSignedParams(url);
        MobSDK.init(this);
        // Weibo and QQ are hidden from the panel that this object builds.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.addHiddenPlatform(SinaWeibo.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // Saves the user id, name, solar birth date, the title (as both title and body) and the
        // signed url under SHARE_WEIXI with isShare true; apply writes asynchronously.
        context.getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE)
                .edit()
                .putInt("userId", CrashApplication.getInstance().getUid())
                .putBoolean("isShare", true)
                .putString("name", CrashApplication.getInstance().getCurrentUser().getName())
                .putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear())
                .putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth())
                .putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay())
                .putString("title", title)
                .putString("body", title)
                .putString("url", url)
                .apply();
        //标题
        oks.setTitle(title);
        //分享文本
        oks.setText(desc);
        //图片
        oks.setImageUrl(thumbUrl);
        //链接
        oks.setUrl(url);
        // Opens the panel with the title, text, image and link set above.
        oks.show(this);
    }
}
