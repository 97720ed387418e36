// Stand-in for ShareSDK (not served by the registry): the one-step share sheet. It collects what to share;
// show() shares to the platform set with setPlatform (which, like every share here, reports cancelled unless a
// test set an outcome). With no platform set, the sheet would offer the platforms' apps, and none is installed
// here, so nothing is shared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashSet;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private final HashSet<String> hiddenPlatforms = new HashSet<>();
    private String platform;
    private boolean silent;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setTitle(String title) { params.setTitle(title); }

    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }

    public void setText(String text) { params.setText(text); }

    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }

    public void setUrl(String url) { params.setUrl(url); }

    public void setComment(String comment) { params.set("comment", comment); }

    public void setSite(String site) { params.set("site", site); }

    public void setSiteUrl(String siteUrl) { params.set("siteUrl", siteUrl); }

    public void setSilent(boolean silent) { this.silent = silent; }

    public void setPlatform(String platform) { this.platform = platform; }

    public void addHiddenPlatform(String platform) { hiddenPlatforms.add(platform); }

    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) { customizeCallback = callback; }

    public void show(Context context) {
        if (platform == null || hiddenPlatforms.contains(platform)) return;
        Platform target = ShareSDK.getPlatform(platform);
        if (target == null) return;
        if (customizeCallback != null) customizeCallback.onShare(target, params);
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
