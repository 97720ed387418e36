/*
 * Handles JPush broadcasts (registration, custom messages, received and opened notifications,
 * rich-push callbacks and connection changes) and logs each action with a dump of its extras. For
 * an opened notification, onReceive reads the push's extra JSON through extractExtras and picks
 * one screen to launch. It checks the "type" field first, then "tableName", then "url", and
 * otherwise opens MainActivity with the whole bundle. The two address book cases first fetch the
 * record through an AuthRequest and open its detail screen from the success callback. Custom
 * messages go to showMessageNotification, which posts a local notification and rebroadcasts the
 * message only while JPushMainActivity reports that it is in the foreground.
 */
package net.syrivik.mima96.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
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

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.AddressBookDetailActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EveryDayTopicDetail;
import net.syrivik.mima96.activity.InformationDetail2Activity;
import net.syrivik.mima96.activity.JPushMainActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.MessageBoardListActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.QianDaoNewActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9ScoreListActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.clock.ClockRewardActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.coupon.V9HongbaoActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderDetailActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderGuideListActivity;
import net.syrivik.mima96.activity.wallet.V9WalletBillActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import androidx.core.app.NotificationCompat;

import cache.CacheManager;

/**
 * Keeps no state between broadcasts: every value onReceive and its helpers use comes from the
 * intent, the context or static members of other classes.
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Log tag for most log calls here; the address book callbacks log under the literal string
     * "TAG" instead.
     */
    public static final String TAG = "JPushReceiver";
    public CacheManager helper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras is dropped before its action is checked, so even an unhandled
        // action is not logged in that case.
        if (bundle == null) return;
        // bundleToString expands the extra JSON one key per line, and it logs separately when that
        // extra is an empty string.
        Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: "
                + bundleToString(bundle));

        // Actions are compared as plain strings against the JPush SDK's intent names; only
        // MESSAGE_RECEIVED and NOTIFICATION_OPENED lead to any work beyond logging.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The registration id is only logged here and is not stored anywhere by this receiver.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // showMessageNotification decides whether anything is shown; it does nothing at all
            // unless JPushMainActivity.isForeground is true.
            showMessageNotification(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
            // Bundle.getInt returns 0 when the key is absent, so a missing id logs as 0.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");

            // Every routing field below comes from the push's extra JSON, and a field the push did
            // not send is null; an empty or unparsable extra leaves all of them null, which falls
            // through every check to the final MainActivity branch.
            Map<String, String> extras = extractExtras(bundle);
            String notifyId = extras.get("notifyId");
            String tableName = extras.get("tableName");
            String url = extras.get("url");
            String type = extras.get("type");
            String recordId = extras.get("recordId");
            String addressbookId = extras.get("addressbookId");
            Log.i(TAG, "notifyId:" + notifyId);
            Log.i(TAG, "tableName:" + tableName);
            Log.i(TAG, "recordId:" + recordId);
            Log.i(TAG, "recordId:" + addressbookId);
            Log.i(TAG, "url:" + url);
            Log.i(TAG, "type:" + type);

            // Each type branch ends with return, so when a push carries both a type and a
            // tableName the type decides; an unknown type falls through to the tableName and url
            // checks.
            if (type != null && "YUNSHI".equals(type)) {
                Intent webYunshi = new Intent(context, V9YunshiActivity.class);
                // The two flags are distinct bits, so adding them equals OR-ing them; NEW_TASK is
                // required because a receiver's context is not an activity, and every launch in
                // this method uses the same pair.
                webYunshi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webYunshi);
                return;
            } else if (type != null && "POINT".equals(type)) {
                Intent webScore = new Intent(context, V9ScoreListActivity.class);
                webScore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webScore);
                return;

            } else if (type != null && "FINANCE".equals(type)) {
                Intent bill = new Intent(context, V9WalletBillActivity.class);
                bill.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(bill);
                return;

            } else if (type != null && "HXBD_ATTEND".equals(type)) {
                Intent zhibo = new Intent(context, V9ActivityListActivity.class);
                // Every HXBD_ATTEND push opens the same list: the series query, title, sid and id
                // are constants here and are not taken from the push.
                zhibo.putExtra("series", "series=-1&phase=1303");
                zhibo.putExtra("title", "探索天赋优势");
                zhibo.putExtra("sid", -1);
                zhibo.putExtra("id", 0);
                zhibo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(zhibo);
                return;

            } else if (type != null && "GUIDE_ORDER".equals(type)) {
                Intent orderDetail = new Intent(context, TeacherOrderDetailActivity.class);
                // Like every branch that parses recordId, this requires recordId to be a decimal
                // int string; Integer.parseInt throws NumberFormatException on null or other text,
                // and onReceive does not catch it.
                orderDetail.putExtra("id", Integer.parseInt(recordId));
                orderDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(orderDetail);
                return;

            } else if (type != null && "GIFT_VIP".equals(type)) {
                Intent myPage = new Intent(context, MainActivityV9.class);
                // GIFT_VIP reuses the main screen and selects its page only through the "page"
                // extra, here "my".
                myPage.putExtra("page", "my");
                myPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myPage);
                return;
            } else if (type != null && "HONGBAO".equals(type)) {
                Intent hongbao = new Intent(context, V9HongbaoActivity.class);
                hongbao.putExtra("index", 1);
                hongbao.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hongbao);
                return;
            } else if (type != null && "COUPON".equals(type)) {
                Intent coupon = new Intent(context, V9CouponActivity.class);
                coupon.putExtra("index", 0);
                coupon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(coupon);
                return;
            } else if (type != null && "REQUIREMENT".equals(type)) {
                Intent orderList = new Intent(context, TeacherOrderGuideListActivity.class);
                orderList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(orderList);
                return;
            } else if (type != null && "COUPON_CENTER".equals(type)) {
                // COUPON_CENTER and the COUPON_INDEX branch below build the identical intent, so a
                // change to one should be made to both.
                Intent couponCenter = new Intent(context, V9CouponCenterActivity.class);
                couponCenter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(couponCenter);
                return;
            } else if (type != null && "COUPON_INDEX".equals(type)) {
                Intent couponCenter = new Intent(context, V9CouponCenterActivity.class);
                couponCenter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(couponCenter);
                return;} else if (type != null && "BUYAPP".equals(type)) {
                Intent buyapp = new Intent(context, V9BuyVipActivity.class);
                buyapp.putExtra("productType", "jpush");
                buyapp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(buyapp);
                return;
            } else if (type != null && "GOAL".equals(type)) {
                Intent goal = new Intent(context, ClockHomeActivity.class);
                goal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goal);
                return;
            } else if (type != null && "GOAL_DETAIL".equals(type)) {
                Intent goal = new Intent(context, ClockActivity.class);
                // Same recordId precondition as GUIDE_ORDER; the id is passed under the key "id".
                goal.putExtra("id", Integer.parseInt(recordId));
                goal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goal);
                return;
            } else if (type != null && "GOAL_CONSUME".equals(type)) {
                Intent goal = new Intent(context, ClockRewardActivity.class);
                goal.putExtra("id", Integer.parseInt(recordId));
                goal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goal);
                return;
            } else if (type != null && "INDEX".equals(type)) {
                Intent home = new Intent(context, MainActivityV9.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(home);
                return;
            } else if (type != null && "CP".equals(type)) {
                // CP opens the main screen exactly as INDEX does, with no page extra.
                Intent home = new Intent(context, MainActivityV9.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(home);
                return;

            } else if (type != null && "VIPCARD".equals(type)) {
                Intent vipCard = new Intent(context, V9VipCardActivity.class);
                vipCard.putExtra("index", 0);
                vipCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(vipCard);
                return;
            } else if (type != null && "NEWS".equals(type)) {
                Intent webNews = new Intent(context, InformationDetail2Activity.class);
                webNews.putExtra("id", Integer.parseInt(recordId));
                webNews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webNews);
                return;
            } else if (type != null && "FM".equals(type)) {
                // Only sound-page URLs open the player directly; for example
                // "…/wap/fm/sound_123.html?albumId=45&x=1" gives albumId 45 and trackId 123.
                if (url != null && url.contains("/wap/fm/sound")) {
                    String[] albumIdParts = url.split("albumId=");
                    // albumId is the text after the first "albumId=" up to the next "&" or the
                    // end: the example splits into "45&x=1" and then "45"; the URL must contain
                    // "albumId=", since index 1 of the split is read.
                    int albumId = Integer.parseInt(albumIdParts[1].split("&")[0]);
                    String[] trackIdParts = url.split("sound_");
                    // trackId is the text after the first "sound_" up to the first dot: the
                    // example gives "123.html?albumId=45&x=1", then "123"; the contains check
                    // matches "/wap/fm/sound" without the underscore, yet this split needs
                    // "sound_".
                    int trackId = Integer.parseInt(trackIdParts[1].split("\\.")[0]);
                    Intent webFm = new Intent(context, FMActivity.class);
                    webFm.putExtra("albumId", albumId);
                    webFm.putExtra("trackId", trackId);
                    webFm.putExtra("flag", 0x4);
                    webFm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(webFm);
                } else {
                    // Any FM push whose url is null or not a sound page opens the FM home screen
                    // instead.
                    Intent fm = new Intent(context, V9FMHomeActivity.class);
                    fm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(fm);
                }
                return;
            } else if (type != null && "FM_DETAIL".equals(type)) {
                Intent albumDetail = new Intent(context, V9FMAlbumDetailActivity.class);
                albumDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra key is the lowercase "albumid", and the receiving screen must read
                // that exact key.
                albumDetail.putExtra("albumid", Integer.parseInt(recordId));
                context.startActivity(albumDetail);
                return;
            } else if (type != null && "COLUMN_INDEX".equals(type)) {
                SharedPreferences shared = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("page", "package");
                // commit writes synchronously, so "page" is already stored in the "xx" preferences
                // before the main screen is launched; apply would finish the write in the
                // background.
                editor.commit();

                Intent columnIndex = new Intent(context, MainActivityV9.class);
                columnIndex.putExtra("page", "xx");
                columnIndex.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(columnIndex);
                return;
            } else if (type != null && "COLUMN_DETAIL".equals(type)) {

                // COLUMN_DETAIL stores the same preference value as COLUMN_INDEX before it opens
                // the package detail screen.
                SharedPreferences shared = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("page", "package");
                editor.commit();

                Intent packageDetail = new Intent(context, V9FMPackageDetailActivity.class);
                packageDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                // isOrder false and an empty title are fixed here; only packageId comes from the
                // push.
                packageDetail.putExtra("isOrder", false);
                packageDetail.putExtra("packageId", Integer.parseInt(recordId));
                packageDetail.putExtra("title", "");
                context.startActivity(packageDetail);
                return;
            } else if (type != null && "ADDRESSBOOK_INVITE".equals(type)) {

                // The lookup URL ends with the uid from CrashApplication and then recordId, and
                // the result then goes through UrlBuilder.appendAppParams.
                String requestUrl = "https://api.app-service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
                requestUrl = UrlBuilder.appendAppParams(requestUrl);
                // Navigation happens inside onSuccess of this anonymous AuthRequest subclass, not
                // in onReceive itself.
                AuthRequest request = new AuthRequest(context, Request.Method.GET, requestUrl, "addressbook_get", false) {
                    @Override
                    public void onError(VolleyError error) {
                        // A failed request is only printed, and the user sees no message.
                        error.printStackTrace();
                    }
                    @Override
                    public void onSuccess(String response) {
                        Log.i("TAG", "onMySuccess: "+ response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            ObjectMapper mapper = new ObjectMapper();
                            // Unknown fields in the item JSON are ignored, so server fields that
                            // AddressBook lacks do not fail deserialization.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                            // A code of 0 means success; a missing code throws JSONException,
                            // which the catch below swallows.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The record is read from data.item; a missing "data" or "item"
                                // object throws and also ends in the catch.
                                AddressBook addressBook = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), AddressBook.class);
                                if (addressBook == null) {
                                    ToastUtil.showCenterToast(context, "打开失败");
                                    return;
                                }
                                Intent detail = new Intent(context, AddressBookDetailActivity.class);
                                // putExtra accepts AddressBook only because it is Parcelable or
                                // Serializable.
                                detail.putExtra("addressBook", addressBook);
                                detail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(detail);
                            } else {
                                // Any non-zero code shows the server's "message" field as a short
                                // toast.
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse and mapping errors are printed only, so nothing opens and
                            // nothing is shown to the user.
                            e.printStackTrace();
                        }
                    }
                };
                return;
            } else if (type != null && "QIAN_DAO_HINT".equals(type)) {
                Intent hint = new Intent(context, QianDaoNewActivity.class);
                hint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hint);
                return;
            } else if (type != null && "TOPIC".equals(type)) {
                Intent dayintent = new Intent(context, EveryDayTopicDetail.class);
                dayintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                dayintent.putExtra("item_id", Integer.parseInt(recordId));
                context.startActivity(dayintent);
                return;
            } else if (type != null && "MZY".equals(type)) {
                Intent mzyIntent = new Intent(context, MZYShakeNewActivity.class);
                mzyIntent.putExtra("from", "jpush");
                mzyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mzyIntent);
                return;
            } else if (type != null && "FEEDBACK".equals(type)) {
                Intent feedbackIntent = new Intent(context, MessageBoardListActivity.class);
                feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(feedbackIntent);
                return;
            } else if (type != null && "MYORDER".equals(type)) {
                Intent orderIntent = new Intent(context, MyOrderActivity.class);
                orderIntent.putExtra("index", 0);
                orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(orderIntent);
                return;
            } else if (type != null && "ACTIVITY".equals(type)) {
                Intent webActivity = new Intent(context, ActivityDetailNewActivity.class);
                webActivity.putExtra("activity", Integer.parseInt(recordId));
                webActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webActivity);
                return;
            } else if (type != null && "ADDRESSBOOK".equals(type)) {
                Intent addressBook = new Intent(context, MainActivity.class);
                addressBook.putExtra("page", "addressbook");
                addressBook.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(addressBook);
                return;
            } else if ("addressbook".equals(tableName)) {

                String requestUrl = "https://api.app-service.example/apiv3/app/a2i/addressbook/get/" + CrashApplication.getInstance().getUid() + "/" + recordId;
                requestUrl = UrlBuilder.appendAppParams(requestUrl);
                AuthRequest request = new AuthRequest(context, Request.Method.GET, requestUrl, "addressbook_get", false) {
                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }
                    @Override
                    public void onSuccess(String response) {
                        Log.i("TAG", "onMySuccess: "+ response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                AddressBook addressBook = mapper.readValue(jsonObject.getJSONObject("data").getJSONObject("item").toString(), AddressBook.class);
                                if (addressBook == null) {
                                    ToastUtil.showCenterToast(context, "打开失败");
                                    return;
                                }
                                Intent detail = new Intent(context, AddressBookDetailActivity.class);
                                detail.putExtra("addressBook", addressBook);
                                detail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(detail);
                            } else {
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                return;
            } else if ("activity".equals(tableName)) {
                Intent webActivity = new Intent(context, ActivityDetailNewActivity.class);
                // The key here is "activityId", while the ACTIVITY type branch passes the same
                // screen "activity".
                webActivity.putExtra("activityId", Integer.parseInt(recordId));
                webActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webActivity);
                return;
            } else if ("hongbao_repo".equals(tableName)) {
                // hongbao_repo opens CouponCenterActivity, not the V9CouponCenterActivity used by
                // the COUPON_CENTER type.
                Intent hongbao = new Intent(context, CouponCenterActivity.class);
                hongbao.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hongbao);
                return;
            } else if (StringUtils.isNotBlank(url)) {

                Properties p = new Properties();
                p.setProperty("uid", String.valueOf(CrashApplication.getInstance().getUid()));
                p.setProperty("date", DateUtils.todayDate());
                p.setProperty("type", "notify");
                p.setProperty("tableName", StringUtils.defaultString(tableName));

                Intent webIntent = new Intent(context, WebViewCommonActivity.class);
                // The url from the push is passed on unchanged, under a fixed title.
                webIntent.putExtra("url", url);
                webIntent.putExtra("title", "消息通知");
                webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
                Log.i("ss=", url);
            } else {
                Intent mainIntent = new Intent(context, MainActivity.class);
                // The whole JPush bundle, not just the parsed extras, is forwarded to
                // MainActivity.
                mainIntent.putExtras(bundle);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the connection extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            // Any other JPush action is only logged.
            Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    public static String bundleToString(Bundle bundle) {
        // Builds a multi-line dump for logging: the notification id is read as an int and the
        // connection flag as a boolean because Bundle.getString returns null for non-string
        // values, the extra JSON is expanded per key, and every other key is read with getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string is skipped with a log line instead of being parsed.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // For example, an extra of {"type":"FM"} adds the line
                        // "key:cn.jpush.android.EXTRA, value: [type - FM]".
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A parse error only logs, and the dump still contains the bundle's other
                    // keys.
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // collect the fields of the push's extra JSON into a map
    public static Map<String, String> extractExtras(Bundle bundle){
        // Returns a new, possibly empty map of the extra JSON's top-level keys to string values;
        // bundle keys outside that JSON never enter the map.
        Map<String, String> extras = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string leaves the map empty, which onReceive treats as every
                // field being null.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                        // Android's getString turns a non-string value into its text, so
                        // {"recordId":12} stores "12" and a nested object stores its JSON text.
                        extras.put(myKey, json.getString(myKey));
                    }
                } catch (JSONException e) {
                    // The JSONObject constructor fails before any put, so a parse error returns an
                    // empty map.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return extras;
    }

    public final void showMessageNotification(Context context, Bundle bundle) {
        // Shows nothing and sends nothing when the main JPush activity is not marked as in the
        // foreground.
        if (JPushMainActivity.isForeground) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentText(message).setSmallIcon(R.drawable.ic_launcher).setContentTitle(bundle.getString("cn.jpush.android.TITLE"));

            builder.setPriority(Notification.PRIORITY_HIGH);

            // Every message uses the fixed id 1, so each new one replaces the previous
            // notification instead of stacking.
            notificationManager.notify(1, builder.build());

            // Rebroadcasts the message text under the app's own action string after the
            // notification is posted.
            Intent msgIntent = new Intent("net.syrivik.mima96.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            // Extras are attached only when they parse as a JSON object with at least one key; an
            // empty object or unparsable text leaves them off, and the message is still broadcast.
            if (!DeviceInfo.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {
                }
            }
            context.sendBroadcast(msgIntent);
        }
    }
}
