// Stand-in for ShareSDK (not served by the registry): hands out the platforms, one object each.
package cn.sharesdk.framework;

import java.util.HashMap;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();
    private static final HashMap<String, HashMap<String, Object>> nextResults = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) platform = new Wechat();
            else if (WechatMoments.NAME.equals(name)) platform = new WechatMoments();
            else if (QQ.NAME.equals(name)) platform = new QQ();
            else if (SinaWeibo.NAME.equals(name)) platform = new SinaWeibo();
            else if (Facebook.NAME.equals(name)) platform = new Facebook();
            else if (Line.NAME.equals(name)) platform = new Line();
            else return null;
            platforms.put(name, platform);
        }
        return platform;
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    /**
     * Stand-in only, for a test: the next sign-in, user query or share on the named platform completes with res
     * (fill the platform's getDb() first with what the user's account would hold). Without it, the action is
     * cancelled.
     */
    public static synchronized void setNextResult(String platformName, HashMap<String, Object> res) {
        nextResults.put(platformName, res);
    }

    static synchronized HashMap<String, Object> takeNextResult(String platformName) {
        return nextResults.remove(platformName);
    }
}
