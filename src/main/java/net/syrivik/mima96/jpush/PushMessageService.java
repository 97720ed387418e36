/*
 * Turns JPush receiver callbacks into app actions; it keeps no state of its own beyond a log tag.
 * A registration ID is rebroadcast to listeners. A custom message that arrives while
 * JPushMainActivity is in the foreground becomes a local notification plus an in-app broadcast.
 * Alias results with an accepted error code trigger a server alias update, and tag, alias,
 * tag-check and mobile-number results go to PlayerHelper before the superclass sees them. A tapped
 * notification or a notification button has its extras read into notifyId, tableName, recordId,
 * url and type. One screen is then chosen by type first, then tableName, then a non-blank url,
 * with the main screen as the fallback.
 */
package net.syrivik.mima96.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import helper.PlayerHelper;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.DeviceInfo;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressBookDetailActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EveryDayTopicDetail;
import net.syrivik.mima96.activity.InformationDetail2Activity;
import net.syrivik.mima96.activity.JPushMainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9ScoreListActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.clock.ClockRewardActivity;
import net.syrivik.mima96.activity.cm.V9FeedbackListActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9SignActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.MyEbillOrderDetaillActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.partner.PartnerApplyActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderDetailActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideListActivity;
import net.syrivik.mima96.activity.wallet.V9LearningFundListActivity;
import net.syrivik.mima96.activity.wallet.V9WalletBillActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import enums.EmCampaign;

import androidx.core.app.NotificationCompat;

/**
 * Each callback works only from its own arguments and static helpers, so the callbacks can arrive
 * in any order without one depending on another.
 */
public class PushMessageService extends JPushMessageReceiver {
    /**
     * Most log lines here use this tag, but a few use their own literal tags ("TAG", "result=",
     * "ss=", "jPushMessage="), so filtering on this tag alone misses them.
     */
    private static final String TAG = "PushMessageService";

    /**
     * Builds a flat String map from the JSON object stored under the cn.jpush.android.EXTRA key
     * only. Every other key is just appended to a text builder that is never returned. For
     * example, EXTRA = {"type":"NEWS","recordId":"12"} yields type=NEWS and recordId=12, and a
     * nested object value comes out as its JSON text. With no EXTRA key, or an empty one, the
     * result is an empty map, so every lookup by the caller returns null.
     */
    private static Map<String, String> getBundleMap(Bundle bundle) {
        Map<String, String> extras = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These two keys hold an int and a boolean, so they are read with the typed getters;
            // getString on them would give null rather than the value.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA string adds nothing to the map, and the loop moves on to the next
                // bundle key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // Parsing the whole EXTRA string at once means one malformed character drops
                    // the rest of the parse into the catch below.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    // keys() only yields names present in the object, so the getString call below
                    // always finds its key.
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                        // getString converts numbers and booleans to their text form, so
                        // "recordId":12 and "recordId":"12" both end up as "12" for
                        // Integer.parseInt in the caller.
                        extras.put(myKey, json.getString(myKey));
                    }
                } catch (JSONException e) {
                    // Entries put before the parse error are kept, so the caller may get a partial
                    // map rather than an empty one.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        // Only EXTRA's JSON entries reach the caller; the notification ID and the connection flag
        // appear in the discarded text builder only.
        return extras;
    }


    /**
     * Acts only while JPushMainActivity.isForeground is true; otherwise the custom message is
     * dropped without any notification or broadcast. In the foreground it posts a notification
     * with the message title and text, then broadcasts the text, plus the raw extra string when it
     * parses to a non-empty JSON object. So an extra of "{}" or of non-JSON text is left off the
     * broadcast, while {"k":"v"} is attached unchanged as a string.
     */
    private void processCustomMessage(Context context, CustomMessage message) {
        if (JPushMainActivity.isForeground) {
            String messageText = message.message;
            String extras = message.extra;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder is given only the context, so no notification channel is named for this
            // notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentText(messageText).setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(message.title);
            // Only the default sound is requested; vibration and lights are left at the builder's
            // settings.
            builder.setDefaults(Notification.DEFAULT_SOUND);
            Notification notification = builder.build();
            // The notification ID is the constant 1, so each new foreground custom message
            // replaces the previous one in the tray instead of stacking.
            manager.notify(1, notification);
            // Receivers registered for this action get the message text under "message" and, when
            // present, the extra string under "extras".
            Intent msgIntent = new Intent("net.syrivik.mima96.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", messageText);
            // Parsing is skipped when DeviceInfo.isEmpty reports the extra as empty, so no JSON
            // work is done for pushes without extras.
            if (!DeviceInfo.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // The check only decides whether to attach; the original string is attached,
                    // not the parsed object.
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            // Sent whether or not extras were attached, so a receiver must handle a missing
            // "extras" entry.
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * Passes the registration ID on as a broadcast under the key "rid", so any receiver of that
     * action learns the ID without calling JPush itself.
     */
    @Override//注册
    public void onRegister(Context context, String registerID) {
        //注册成功后可以在log打印栏看到registrationId
        Log.e(TAG, "[onRegister] " + registerID);
        Intent intent = new Intent("com.jiguang.demo.message");
        intent.putExtra("rid", registerID);
        context.sendBroadcast(intent);
    }

    /**
     * Builds a POST request, tagged "add_alias", whose user_id and alias fields are both set to
     * the given alias. onAliasOperatorResult calls it after JPush accepts an alias. Success only
     * logs the response body and failure only prints the stack trace, so the caller never learns
     * the outcome. A null alias is placed into both params unchanged.
     */
    public void ajaxUpdateMemberAlias(final Context context, String alias) {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/jpush/add_alias");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", alias);
        params.put("alias", alias);
        // The final two arguments are an empty string and false; their meaning is defined by
        // AuthRequest.
        AuthRequest aliasRequest = new AuthRequest(context, com.android.volley.Request.Method.POST, url, "add_alias", params, "", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * PlayerHelper handles the tag result first, and only then does the superclass run its default
     * handling.
     */
    @Override//标签
    public void onTagOperatorResult(Context context, JPushMessage message) {
        PlayerHelper.getInstance().onTagAction(context, message);
        super.onTagOperatorResult(context, message);
    }
    @Override//别名
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        PlayerHelper.getInstance().onAliasAction(context, message);
        super.onAliasOperatorResult(context, message);
        Log.i("jPushMessage=", message.toString());
        if (message.getErrorCode() == 0 || message.getErrorCode() == 6017) {
            // The alias sent is the one echoed back in the JPush result, not a value held by this
            // class.
            ajaxUpdateMemberAlias(context, message.getAlias());
        }
    }
    @Override//标签检查
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        PlayerHelper.getInstance().onCheckTagAction(context, message);
        super.onCheckTagOperatorResult(context, message);
    }
    @Override//手机号
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        PlayerHelper.getInstance().onMobileNumberAction(context, message);
        super.onMobileNumberOperatorResult(context, message);
    }


    /**
     * Logging happens for every custom message, but processCustomMessage shows it only while the
     * main push activity is in the foreground.
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
    }

    /**
     * Routes a tapped notification to one screen, read from the JSON in notificationExtras. The
     * chain checks type first, then tableName, then a non-blank url, and falls back to the main
     * screen. The whole body sits in a catch-all Throwable block, so any failure ends the method
     * silently with nothing opened. That covers non-JSON extras, a non-numeric recordId, or an FM
     * push with no url. For example, type "NEWS" with recordId "42" opens
     * InformationDetail2Activity with id 42, while recordId "abc" throws NumberFormatException and
     * opens nothing.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] " + message);

        // 点推送

        try {
            // No entries are ever added to this bundle, so the fallback main-screen launch below
            // carries no push data.
            Bundle bundle = new Bundle();
            Map<String, String> mapBundle = new HashMap<>();
            Intent mainIntent = null;
            // A null or non-JSON notificationExtras throws here, and the catch-all at the end of
            // the method absorbs it.
            JSONObject json = new JSONObject(message.notificationExtras);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // The "" + prefix turns each value into a String; a JSON number such as 7 becomes
                // "7".
                mapBundle.put(key, "" + json.optString(key));
            }
            // Keys missing from the push come back as null from the map, which matters for
            // recordId and url in the branches that parse them.
            String notifyId = mapBundle.get("notifyId");
            String tableName = mapBundle.get("tableName");
            String recordId = mapBundle.get("recordId");
            String url = mapBundle.get("url");
            String type = mapBundle.get("type");
            Log.i(TAG, "notifyId:" + notifyId);
            Log.i(TAG, "tableName:" + tableName);
            Log.i(TAG, "recordId:" + recordId);
            Log.i(TAG, "url:" + url);
            Log.i(TAG, "type:" + type);
            // The type checks come before any tableName check, so a push carrying both is routed
            // by type alone.
            if (type != null && "YUNSHI".equals(type)) {
                Intent intent = new Intent(context, V9YunshiActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here is a receiver, not an
                // activity. CLEAR_TOP removes any activities above an existing instance of the
                // target in its task. Each launch in this class uses this same pair of flags.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "POINT".equals(type)) {
                Intent intent = new Intent(context, V9ScoreListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "FINANCE".equals(type)) {
                Intent intent = new Intent(context, V9WalletBillActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "LEARNING_FUND".equals(type)) { //助学基金
                Intent intent = new Intent(context, V9LearningFundListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "HXBD_ATTEND".equals(type)) {
                Intent intent = new Intent(context, V9ActivityListActivity.class);
                // Fixed query text, title and ids are passed so the list screen opens on one
                // preset series rather than one chosen by the push.
                intent.putExtra("series", "series=-1&phase=1303");
                intent.putExtra("title", "探索天赋优势");
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "GUIDE_ORDER".equals(type)) { //get 老师订单详情
                Intent intent = new Intent(context, TeacherOrderDetailActivity.class);
                // Integer.parseInt throws NumberFormatException for a null or non-numeric
                // recordId, which sends control to the final catch and opens nothing.
                intent.putExtra("id", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "GIFT_VIP".equals(type)) {
                // GIFT_VIP opens the main screen on the "my" page rather than a dedicated screen.
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "my");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "HONGBAO".equals(type)) {
                // HONGBAO and COUPON open the same coupon screen and differ only in the tab index:
                // 1 here and 0 for COUPON.
                Intent intent = new Intent(context, V9CouponActivity.class);
                intent.putExtra("index", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            else if (type != null && "COUPON".equals(type)) {
                Intent intent = new Intent(context, V9CouponActivity.class);
                intent.putExtra("index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "REQUIREMENT".equals(type)) { //get 订单列表
                Intent intent = new Intent(context, TeacherOrderGuideListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "COUPON_CENTER".equals(type)) { //get coupon center
                Intent intent = new Intent(context, V9CouponCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            else if (type != null && "COUPON_INDEX".equals(type)) { //get coupon center
                // COUPON_INDEX and COUPON_CENTER lead to the same coupon-center screen with no
                // extras.
                Intent intent = new Intent(context, V9CouponCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            else if (type != null && "BUYAPP".equals(type)) {
                Intent intent = new Intent(context, V9BuyVipActivity.class);
                // productType "jpush" tells the purchase screen that the visit came from a push.
                intent.putExtra("productType", "jpush");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "GOAL".equals(type)) { //目标页
                Intent intent = new Intent(context, ClockHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "GOAL_DETAIL".equals(type)) { //目标详情
                Intent intent = new Intent(context, ClockActivity.class);
                intent.putExtra("id", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "GOAL_CONSUME".equals(type)) { //兑换
                Intent intent = new Intent(context, ClockRewardActivity.class);
                intent.putExtra("id", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "INDEX".equals(type)) {
                // INDEX and CP both open the main screen with no extras, so the two types cannot
                // be told apart once opened.
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "CP".equals(type)) {
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "VIPCARD".equals(type)) {
                Intent intent = new Intent(context, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "NEWS".equals(type)) {
                Intent intent = new Intent(context, InformationDetail2Activity.class);
                intent.putExtra("id", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "OHCARD".equals(type)) {
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "FM".equals(type)) {
                // The FM branch chooses by url shape: a sound url opens the player, an album url
                // opens the album detail, and any other url opens the FM home. A null url throws
                // on contains(), and the catch-all then opens nothing.
                if(url.contains("/wap/fm/sound")){
                    // Example: ".../wap/fm/sound_123.html?albumId=45&x=1" gives albumId 45, since
                    // the text after "albumId=" is cut at the first "&". It gives trackId 123,
                    // since the text after "sound_" is cut at the first dot. A url with the path
                    // but no "albumId=" or "sound_" makes index [1] go out of bounds, and nothing
                    // opens.
                    int albumId = Integer.parseInt((url.split("albumId="))[1].split("&")[0]);//albumId
                    int trackId = Integer.parseInt((url.split("sound_"))[1].split("\\.")[0]);//trackId
                    Intent intent = new Intent(context, FMActivity.class);
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("trackId", trackId);
                    // The player gets the flag value 4 along with the two ids; its meaning lies in
                    // FMActivity.
                    intent.putExtra("flag", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if(url.contains("/fm/album")){
                    // Example: ".../fm/album/77?from=x" gives albumId 77, since the text after
                    // "/fm/album/" is cut at the first "?". The extra key below is lowercase
                    // "albumid", unlike the "albumId" key sent to FMActivity.
                    int albumId = Integer.parseInt((url.split("/fm/album/"))[1].split("\\?")[0]);//albumId
                    // 统计专辑打开事件
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    // The Countly event is recorded with a count of 1 before the album screen
                    // launches, so it is counted even if the launch later fails.
                    Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", albumId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, V9FMHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                return;
            }else if (type != null && "ADDRESSBOOK_INVITE".equals(type)) { //get addressbook byid 弹框
                // The request URL combines the current user's uid and the pushed recordId, so a
                // null recordId becomes the text "null" in the path. The branch returns right
                // away, and the detail screen opens later from the response callback, outside the
                // method's catch-all.
                String addressBookUrl = "https://api.service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
                String requestUrl = UrlBuilder.appendAppParams(addressBookUrl);
                AuthRequest getRequest = new AuthRequest(context,
                        com.android.volley.Request.Method.GET, requestUrl, "addressbook_get", false) {
                    @Override
                    public void onError(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Runs after onNotifyMessageOpened has returned, so its own catch is the
                        // only protection for the parsing below.
                        Log.i("TAG", "onMySuccess: " + result);
                        try {
                            JSONObject resObj = new JSONObject(result);
                            ObjectMapper mapper = new ObjectMapper();
                            // Turning off FAIL_ON_UNKNOWN_PROPERTIES lets the server add fields to
                            // the item without breaking the AddressBook mapping.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            // getInt throws when "code" is missing or not numeric; the inner catch
                            // then prints the stack trace and nothing opens.
                            Integer code = resObj.getInt("code");
                            if (code == 0) {
                                // A code-0 response must have the shape {"data":{"item":{...}}}; a
                                // missing level throws JSONException into the inner catch.
                                JSONObject items = resObj.getJSONObject("data");
                                JSONObject item = items.getJSONObject("item");
                                AddressBook addressBook = mapper.readValue(item.toString(),
                                        AddressBook.class);
                                if (addressBook == null) {
                                    // A null mapping result shows a centered failure toast instead
                                    // of opening an empty detail screen.
                                    ToastUtil.showCenterToast(context, "打开失败");
                                } else {
                                    Intent detailIntent = new Intent(context,
                                            AddressBookDetailActivity.class);
                                    detailIntent.putExtra("addressBook", addressBook);
                                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(detailIntent);

                                }
                            } else {
                                // A non-zero code shows the server's own "message" text, and a
                                // missing message throws into the inner catch, so no toast
                                // appears.
                                Toast.makeText(context, resObj.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                return;
            }else if (type != null && "QIAN_DAO_HINT".equals(type)) {
                Intent intent = new Intent(context, V9SignActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "TOPIC".equals(type)) {
                Intent intent = new Intent(context, EveryDayTopicDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("item_id", Integer.parseInt(recordId));
                context.startActivity(intent);
                return;
            }else if (type != null && "MZY".equals(type)) {
                Intent intent = new Intent(context, V9MZYActivity.class);
                intent.putExtra("from", "jpush");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "FEEDBACK".equals(type)) {
                Intent intent = new Intent(context, V9FeedbackListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "MYORDER".equals(type)) {
                Intent intent = new Intent(context, V9MyOrderActivity.class);
                intent.putExtra("index", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "ACTIVITY".equals(type)) {
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && "ADDRESSBOOK".equals(type)) {
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "addressbook");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && EmCampaign.EBILL_CONFIRM.getValue().equals(type)) {
                Intent intent = new Intent(context, MyEbillOrderDetaillActivity.class);
                // Unlike most branches, recordId is passed to this screen unparsed, so a
                // non-numeric order number is accepted here.
                intent.putExtra("otn", recordId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && EmCampaign.PARTNER_APPLY.getValue().equals(type)) {
                Intent intent = new Intent(context, PartnerApplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (type != null && EmCampaign.EM_2025SPRING.getValue().equals(type)) {
                Intent intent = new Intent(context, V9Em2025SpringActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            else if ("addressbook".equals(tableName)) { //get addressbook byid 弹框
                String addressBookUrl = "https://api.service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
                String requestUrl = UrlBuilder.appendAppParams(addressBookUrl);
                AuthRequest getRequest = new AuthRequest(context,
                        com.android.volley.Request.Method.GET, requestUrl, "addressbook_get", false) {
                    @Override
                    public void onError(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.i("TAG", "onMySuccess: " + result);
                        try {
                            JSONObject resObj = new JSONObject(result);
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            Integer code = resObj.getInt("code");
                            if (code == 0) {
                                JSONObject items = resObj.getJSONObject("data");
                                JSONObject item = items.getJSONObject("item");
                                AddressBook addressBook = mapper.readValue(item.toString(),
                                        AddressBook.class);
                                if (addressBook == null) {
                                    ToastUtil.showCenterToast(context, "打开失败");
                                } else {
                                    Intent detailIntent = new Intent(context,
                                            AddressBookDetailActivity.class);
                                    detailIntent.putExtra("addressBook", addressBook);
                                    detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(detailIntent);

                                }
                            } else {
                                Toast.makeText(context, resObj.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                return;
            }else if ("activity".equals(tableName)) {
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                // Same parse rule as the ACTIVITY type: a null or non-numeric recordId ends in the
                // catch-all.
                intent.putExtra("activityId", Integer.parseInt(recordId));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if ("hongbao_repo".equals(tableName)) {
                Intent intent = new Intent(context, V9CouponCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }else if (StringUtils.isNotBlank(url)) {
                String from = "notify";
                Properties prop = new Properties();
                prop.setProperty("uid", String.valueOf(CrashApplication.getInstance().getUid()));
                prop.setProperty("date", DateUtils.todayDate());
                prop.setProperty("type", from);
                // defaultString turns a null tableName into "" so that setProperty, which rejects
                // null values, does not throw.
                prop.setProperty("tableName", StringUtils.defaultString(tableName));
                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url", url);
                // The web view opens under a fixed title and the pushed url, whatever page the url
                // points to.
                intent.putExtra("title", "消息通知");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                Log.i("ss=", url);
                return;
            }  else {
                // This is the only assignment of mainIntent; every other branch returns before the
                // launch below.
                mainIntent = new Intent(context, MainActivityV9.class);
            }
            // Because the bundle gets no entries, the main screen receives none of the push's keys
            // here.
            mainIntent.putExtras(bundle);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mainIntent);
        } catch (Throwable th) {}
    }

    /**
     * The superclass runs first; the state is then only logged, and no action depends on it.
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    /**
     * Arrival is only logged; routing happens only when the notification is opened or one of its
     * buttons is clicked.
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    /**
     * Dismissal is only logged; no state is cleared and no request is made.
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    /**
     * Handles taps on notification buttons. Routing mirrors onNotifyMessageOpened but reads the
     * extras through getBundleMap, and it catches only RuntimeException, which is logged. A bad
     * recordId or a malformed FM url therefore opens nothing; an FM push without a url opens the FM home.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // Reads the push data from the click intent's bundle rather than from a
        // NotificationMessage, so the values come through getBundleMap.
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        /**
         * type为BUYAPP的话，打开购买Vip页面
         */
        //解析推送中的JSON数据，用getExtras
        Bundle ext = intent.getExtras();

        // getBundleMap runs before the try block below, so anything it throws is not covered by
        // that RuntimeException handler.
        Map<String, String> map = getBundleMap(ext);


        String notifyId = map.get("notifyId");
        String tableName = map.get("tableName");
        String recordId = map.get("recordId");
        String url = map.get("url");
        String type = map.get("type");

        Log.i(TAG, "notifyId:" + notifyId);
        Log.i(TAG, "tableName:" + tableName);
        Log.i(TAG, "recordId:" + recordId);
        // addressbookId is only logged, under a "recordId:" label; every branch below still uses
        // recordId.
        String addressbookId = map.get("addressbookId");
        Log.i(TAG, "recordId:" + addressbookId);
        Log.i(TAG, "url:" + url);
        Log.i(TAG, "type:" + type);

        try {
        // The order of the checks matches onNotifyMessageOpened: type first, then tableName, then
        // a non-blank url, then the main screen.
        if (type != null && "YUNSHI".equals(type)) {
            Intent openIntent = new Intent(context, V9YunshiActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "POINT".equals(type)) {
            Intent openIntent = new Intent(context, V9ScoreListActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "FINANCE".equals(type)) {
            Intent openIntent = new Intent(context, V9WalletBillActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "LEARNING_FUND".equals(type)) { //助学基金
            Intent openIntent = new Intent(context, V9LearningFundListActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "HXBD_ATTEND".equals(type)) {
            Intent openIntent = new Intent(context, V9ActivityListActivity.class);
            openIntent.putExtra("series", "series=-1&phase=1303");
            openIntent.putExtra("title", "探索天赋优势");
            openIntent.putExtra("sid", -1);
            openIntent.putExtra("id", 0);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "GUIDE_ORDER".equals(type)) { //get 老师订单详情
            Intent openIntent = new Intent(context, TeacherOrderDetailActivity.class);
            // A null or non-numeric recordId throws NumberFormatException, which the
            // RuntimeException handler logs, and no screen opens.
            openIntent.putExtra("id", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "GIFT_VIP".equals(type)) {
            Intent openIntent = new Intent(context, MainActivityV9.class);
            openIntent.putExtra("page", "my");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "HONGBAO".equals(type)) {
            Intent openIntent = new Intent(context, V9CouponActivity.class);
            openIntent.putExtra("index", 1);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "COUPON".equals(type)) {
            Intent openIntent = new Intent(context, V9CouponActivity.class);
            openIntent.putExtra("index", 0);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "REQUIREMENT".equals(type)) { //get 订单列表
            Intent openIntent = new Intent(context, TeacherOrderGuideListActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "COUPON_CENTER".equals(type)) { //get coupon center
            Intent openIntent = new Intent(context, V9CouponCenterActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "COUPON_INDEX".equals(type)) { //get coupon center
            Intent openIntent = new Intent(context, V9CouponCenterActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "BUYAPP".equals(type)) {
            Intent openIntent = new Intent(context, V9BuyVipActivity.class);
            openIntent.putExtra("productType", "jpush");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "GOAL".equals(type)) { //目标页
            Intent openIntent = new Intent(context, ClockHomeActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "GOAL_DETAIL".equals(type)) { //目标详情
            Intent openIntent = new Intent(context, ClockActivity.class);
            openIntent.putExtra("id", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "GOAL_CONSUME".equals(type)) { //兑换
            Intent openIntent = new Intent(context, ClockRewardActivity.class);
            openIntent.putExtra("id", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "INDEX".equals(type)) {
            Intent openIntent = new Intent(context, MainActivityV9.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "CP".equals(type)) {
            Intent openIntent = new Intent(context, MainActivityV9.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "VIPCARD".equals(type)) {
            Intent openIntent = new Intent(context, V9VipCardActivity.class);
            openIntent.putExtra("index", 0);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if (type != null && "NEWS".equals(type)) {
            Intent openIntent = new Intent(context, InformationDetail2Activity.class);
            openIntent.putExtra("id", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "FM".equals(type)) {
            // Any FM url without "/wap/fm/sound", album urls included, or none, opens the FM home here.
            if(url != null && url.contains("/wap/fm/sound")){
                // The same cuts as in onNotifyMessageOpened apply:
                // ".../wap/fm/sound_9.mp3?albumId=3" gives albumId 3 and trackId 9. A missing
                // marker throws ArrayIndexOutOfBoundsException into the handler.
                int albumId = Integer.parseInt((url.split("albumId="))[1].split("&")[0]);//albumId
                int trackId = Integer.parseInt((url.split("sound_"))[1].split("\\.")[0]);//trackId
                Intent openIntent = new Intent(context, FMActivity.class);
                openIntent.putExtra("albumId", albumId);
                openIntent.putExtra("trackId", trackId);
                openIntent.putExtra("flag", 4);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openIntent);
            }else{
                Intent openIntent = new Intent(context, V9FMHomeActivity.class);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(openIntent);
            }
            return;
        }else if (type != null && "ADDRESSBOOK_INVITE".equals(type)) { //get addressbook byid 弹框
            // As in the opened path, the branch returns at once, and the detail screen opens only
            // if the later code-0 response maps to a non-null AddressBook.
            String addressBookUrl = "https://api.service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
            String requestUrl = UrlBuilder.appendAppParams(addressBookUrl);
            AuthRequest getRequest = new AuthRequest(context,
                    com.android.volley.Request.Method.GET, requestUrl, "addressbook_get", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onSuccess(String result) {
                    // Exceptions here are caught by this callback's own catch, not by the handler
                    // around the routing chain.
                    Log.i("TAG", "onMySuccess: " + result);
                    try {
                        JSONObject resObj = new JSONObject(result);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Integer code = resObj.getInt("code");
                        if (code == 0) {
                            JSONObject items = resObj.getJSONObject("data");
                            JSONObject item = items.getJSONObject("item");
                            AddressBook addressBook = mapper.readValue(item.toString(),
                                    AddressBook.class);
                            if (addressBook == null) {
                                ToastUtil.showCenterToast(context, "打开失败");
                            } else {
                                Intent detailIntent = new Intent(context,
                                        AddressBookDetailActivity.class);
                                detailIntent.putExtra("addressBook", addressBook);
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(detailIntent);

                            }
                        } else {
                            Toast.makeText(context, resObj.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            return;
        }else if (type != null && "QIAN_DAO_HINT".equals(type)) {
            Intent openIntent = new Intent(context, V9SignActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "TOPIC".equals(type)) {
            Intent openIntent = new Intent(context, EveryDayTopicDetail.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.putExtra("item_id", Integer.parseInt(recordId));
            context.startActivity(openIntent);
            return;
        }else if (type != null && "MZY".equals(type)) {
            Intent openIntent = new Intent(context, V9MZYActivity.class);
            openIntent.putExtra("from", "jpush");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "FEEDBACK".equals(type)) {
            Intent openIntent = new Intent(context, V9FeedbackListActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "MYORDER".equals(type)) {
            Intent openIntent = new Intent(context, V9MyOrderActivity.class);
            openIntent.putExtra("index", 0);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "ACTIVITY".equals(type)) {
            Intent openIntent = new Intent(context, V9ActivityDetailActivity.class);
            openIntent.putExtra("activityId", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && "ADDRESSBOOK".equals(type)) {
            Intent openIntent = new Intent(context, MainActivityV9.class);
            openIntent.putExtra("page", "addressbook");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && EmCampaign.EBILL_CONFIRM.getValue().equals(type)) {
            Intent openIntent = new Intent(context, MyEbillOrderDetaillActivity.class);
            // recordId is passed as the order number string without parsing, so no
            // NumberFormatException can come from this branch.
            openIntent.putExtra("otn", recordId);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && EmCampaign.PARTNER_APPLY.getValue().equals(type)) {
            Intent openIntent = new Intent(context, PartnerApplyActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (type != null && EmCampaign.EM_2025SPRING.getValue().equals(type)) {
            Intent openIntent = new Intent(context, V9Em2025SpringActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }
        else if ("addressbook".equals(tableName)) { //get addressbook byid 弹框
            String addressBookUrl = "https://api.service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
            String requestUrl = UrlBuilder.appendAppParams(addressBookUrl);
            AuthRequest getRequest = new AuthRequest(context,
                    com.android.volley.Request.Method.GET, requestUrl, "addressbook_get", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "onMySuccess: " + result);
                    try {
                        JSONObject resObj = new JSONObject(result);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Integer code = resObj.getInt("code");
                        if (code == 0) {
                            JSONObject items = resObj.getJSONObject("data");
                            JSONObject item = items.getJSONObject("item");
                            AddressBook addressBook = mapper.readValue(item.toString(),
                                    AddressBook.class);
                            if (addressBook == null) {
                                ToastUtil.showCenterToast(context, "打开失败");
                            } else {
                                Intent detailIntent = new Intent(context,
                                        AddressBookDetailActivity.class);
                                detailIntent.putExtra("addressBook", addressBook);
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(detailIntent);

                            }
                        } else {
                            Toast.makeText(context, resObj.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            return;
        }else if ("activity".equals(tableName)) {
            Intent openIntent = new Intent(context, V9ActivityDetailActivity.class);
            // Same as the ACTIVITY type: the id must parse as an int, or the handler logs the
            // error and nothing opens.
            openIntent.putExtra("activityId", Integer.parseInt(recordId));
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if ("hongbao_repo".equals(tableName)) {
            Intent openIntent = new Intent(context, V9CouponCenterActivity.class);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            return;
        }else if (StringUtils.isNotBlank(url)) {
            Intent openIntent = new Intent(context, V9TravelWebViewActivity.class);
            openIntent.putExtra("url", url);
            openIntent.putExtra("title", "消息通知");
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
            Log.i("ss=", url);
            return;
        } else {
            Intent openIntent = new Intent(context, MainActivityV9.class);
            // This fallback forwards the click intent's whole extras bundle, JPush's own keys
            // included, so the main screen sees the raw push data, unlike the opened path.
            openIntent.putExtras(ext);
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(openIntent);
        }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught and logged here; an Error still propagates out of
            // the callback.
            Log.e(TAG, "[onMultiActionClicked] open failed", e);
        }


    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        // Connection changes are only logged; nothing in this class waits on the connection state.
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        // Command results are only logged; no command leads to further work here.
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }


}
