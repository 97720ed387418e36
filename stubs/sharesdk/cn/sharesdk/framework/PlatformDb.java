// Stand-in for ShareSDK (not served by the registry): what a platform knows of the signed-in user; empty
// until a sign-in completes (which here only a test's own ShareSDK.setNextResult makes happen).
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {

    private final String platformName;
    private final HashMap<String, String> values = new HashMap<>();

    PlatformDb(String platformName) { this.platformName = platformName; }

    public String getPlatformNname() { return platformName; }

    public void put(String key, String value) { values.put(key, value); }

    public String get(String key) { return values.get(key); }

    public void putUserId(String userId) { put("userID", userId); }

    public void putToken(String token) { put("token", token); }

    public String getUserId() { return get("userID"); }

    public String getToken() { return get("token"); }

    public String getUserName() { return get("nickname"); }

    public String getUserIcon() { return get("icon"); }

    public String getUserGender() { return get("gender"); }

    public String exportData() { return new JSONObject(values).toString(); }

    void removeAccount() { values.clear(); }

    @Override
    public String toString() { return platformName + exportData(); }
}
