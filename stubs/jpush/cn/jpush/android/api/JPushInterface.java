// Stand-in for JPush (not served by the registry): no push service runs here. It keeps what the app sets
// (init, alias, stopped or not, local notifications) so a test can read it, and reports no registration id.
package cn.jpush.android.api;

import android.content.Context;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JPushInterface {

    private static boolean initialized;
    private static boolean stopped;
    private static String alias;
    private static final Map<Long, JPushLocalNotification> localNotifications = new LinkedHashMap<>();

    public static synchronized void init(Context context) {
        initialized = true;
    }

    /** Stand-in only: whether init was called. */
    public static synchronized boolean isInited() { return initialized; }

    public static synchronized void stopPush(Context context) { stopped = true; }

    public static synchronized void resumePush(Context context) { stopped = false; }

    public static synchronized boolean isPushStopped(Context context) { return stopped; }

    /** No registration with a push server here, so there is no id (the SDK's answer before registering). */
    public static String getRegistrationID(Context context) { return ""; }

    public static synchronized void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static synchronized void deleteAlias(Context context, int sequence) { alias = null; }

    /** Stand-in only: the alias last set and not deleted, or null. */
    public static synchronized String getAlias() { return alias; }

    /** Keeps the notification under its id; one with the same id is replaced. */
    public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
        localNotifications.put(notification.getNotificationId(), notification);
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        localNotifications.remove(notificationId);
    }

    public static synchronized void clearLocalNotifications(Context context) { localNotifications.clear(); }

    /** Stand-in only: the local notifications added and not removed, in the order added. */
    public static synchronized List<JPushLocalNotification> getLocalNotifications() {
        return new ArrayList<>(localNotifications.values());
    }
}
