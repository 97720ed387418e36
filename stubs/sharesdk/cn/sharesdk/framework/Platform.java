// Stand-in for ShareSDK (not served by the registry): one sign-in and share platform. No platform client is
// installed here and nothing reaches a platform's server: a sign-in, user query or share reports that the user
// cancelled, unless a test's own call to ShareSDK.setNextResult set how the next action on the platform ends.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb(getName());
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() { return db; }

    public boolean isClientValid() { return false; }

    public void isClientValid(final ShareSDKCallback<Boolean> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { callback.onCallback(isClientValid()); }
        });
    }

    public boolean isAuthValid() { return db.getToken() != null && !db.getToken().isEmpty(); }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    public PlatformActionListener getPlatformActionListener() { return listener; }

    public void removeAccount(boolean removeCookie) { db.removeAccount(); }

    public void authorize() { finish(ACTION_AUTHORIZING); }

    public void showUser(String account) { finish(ACTION_USER_INFOR); }

    public void share(ShareParams params) { finish(ACTION_SHARE); }

    /** Tells the listener, on the main thread as the SDK does on its own, how the action ended. */
    private void finish(final int action) {
        final HashMap<String, Object> res = ShareSDK.takeNextResult(getName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (res == null) listener.onCancel(Platform.this, action);
                else listener.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share: text, title, link and image, and which of them the share is. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void set(String key, Object value) { params.put(key, value); }

        public Object get(String key) { return params.get(key); }

        public void setText(String text) { set("text", text); }

        public String getText() { return (String) get("text"); }

        public void setTitle(String title) { set("title", title); }

        public String getTitle() { return (String) get("title"); }

        public void setTitleUrl(String titleUrl) { set("titleUrl", titleUrl); }

        public String getTitleUrl() { return (String) get("titleUrl"); }

        public void setQuote(String quote) { set("quote", quote); }

        public void setLcDisplayName(String name) { set("lcDisplayName", name); }

        public void setWxPath(String path) { set("wxPath", path); }

        public void setWxUserName(String userName) { set("wxUserName", userName); }

        public void setUrl(String url) { set("url", url); }

        public String getUrl() { return (String) get("url"); }

        public void setImageUrl(String imageUrl) { set("imageUrl", imageUrl); }

        public String getImageUrl() { return (String) get("imageUrl"); }

        public void setImagePath(String imagePath) { set("imagePath", imagePath); }

        public String getImagePath() { return (String) get("imagePath"); }

        public void setImageData(Bitmap imageData) { set("imageData", imageData); }

        public void setHashtag(String hashtag) { set("hashtag", hashtag); }

        public void setShareType(int shareType) { set("shareType", shareType); }

        public int getShareType() {
            Object type = get("shareType");
            return type == null ? 0 : (Integer) type;
        }
    }
}
