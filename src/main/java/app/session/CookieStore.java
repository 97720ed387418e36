/*
 * Keeps one shared session cookie string, created lazily with double-checked locking.
 * ImageChooseHandler attaches it as the Cookie header of each upload.
 */
package app.session;

public class CookieStore {
    public static CookieStore instance;

    public String cookie;

    public static CookieStore getInstance() {
        if (instance == null) {
            synchronized (CookieStore.class) {
                if (instance == null) {
                    instance = new CookieStore();
                }
            }
        }
        return instance;
    }

    public void setCookie(String cookie) throws IllegalArgumentException {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }
}
