// Stand-in for JPush (not served by the registry): a notification the app schedules itself.
package cn.jpush.android.data;

public class JPushLocalNotification {

    private long notificationId;
    private long builderId;
    private long broadcastTime;
    private String title;
    private String content;
    private String extras;

    public long getNotificationId() { return notificationId; }

    public void setNotificationId(long notificationId) { this.notificationId = notificationId; }

    public long getBuilderId() { return builderId; }

    public void setBuilderId(long builderId) { this.builderId = builderId; }

    public long getBroadcastTime() { return broadcastTime; }

    public void setBroadcastTime(long broadcastTime) { this.broadcastTime = broadcastTime; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getExtras() { return extras; }

    public void setExtras(String extras) { this.extras = extras; }
}
