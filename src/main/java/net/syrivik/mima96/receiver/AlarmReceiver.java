/*
 * Handles two broadcast actions for birthday reminders: "birthdaywish" queues a JPush local
 * notification for each contact whose birthday falls on the current date, and "birthdaysendsms"
 * checks the same contacts for stored wish timings through the ORMLite helper. Both paths load
 * contacts from CacheManager for the date returned by DateUtils.now(). The helper, DAO and manager
 * fields are filled during sendAutoSms. getDatabaseHelper obtains the helper lazily, and
 * sendAutoSms releases it at its end and clears the field, so the next run obtains a fresh one.
 */
package net.syrivik.mima96.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Mima96WishTiming;

import org.json.JSONObject;

import app.common.DateUtils;

import cache.CacheManager;
import manager.Mima96WishTimingManager;

import app.db.Mima96DatabaseHelper;

/**
 * 生日闹钟到达指定时间时接收广播。
 */
public class AlarmReceiver extends BroadcastReceiver {

	//BroadcastReceiver中如需使用DB数据库，需自行OpenHelperManager获取Helper
	public Mima96DatabaseHelper databaseHelper;
	
	/**
	 * The tag comes from the runtime class, so a subclass logs under its own simple name.
	 */
	public String tag = this.getClass().getSimpleName();

    /**
     * This field and the manager below stay null until a sendAutoSms run finds at least one
     * contact; each such run replaces them.
     */
    public Dao<Mima96WishTiming, Integer> wishTimingDao;

    public Mima96WishTimingManager wishTimingManager;

	/**
	 * Get a helper for this action.
	 */
	public final Mima96DatabaseHelper getDatabaseHelper(Context context) {
	    // The helper is fetched on first use and kept in the field until it is released, so
	    // later calls on this receiver reuse it meanwhile.
	    if (databaseHelper == null) {
	        databaseHelper = OpenHelperManager.getHelper(context, Mima96DatabaseHelper.class);
	    }
	    return databaseHelper;
	}
	
	/**
	 * Each contact becomes its own notification, titled with the app name, with the contact name
	 * followed by a localized suffix as content. The broadcast time is the current clock plus 20 *
	 * 1000 = 20000 ms. The id is Long.valueOf(DateUtils.uniqueId(4)), which throws
	 * NumberFormatException if that string is not numeric. An empty list queues nothing.
	 */
	public void sendBirthdayNotify(Context context){
		Log.i(tag, "sendJPushBirthdayNotify");
		CacheManager cacheManager = new CacheManager(context);
		Date today = DateUtils.now();
		List<AddressBook> addressBookList = cacheManager.getAddressBooksByDate(today);
		Log.i(tag, "addressBookList: "
				+ addressBookList.size());
		if (addressBookList.size() != 0) {
			Properties properties = new Properties();
			// get content for all the addressBook
			for (AddressBook ab : addressBookList) {
				// 创建一个JPushLocalNotification的对象
				JPushLocalNotification ln = new JPushLocalNotification();
				// 设置通知的样式ID
				ln.setBuilderId(0L);
				// 设置通知的标题
				ln.setTitle(context.getResources().getString(
						R.string.app_name));
				// 设置通知的内容
				ln.setContent(ab.name
						+ context.getResources().getString(
								R.string.addressbook_birthday_content));
				// 设置通知的唯一标识
				ln.setNotificationId(Long.valueOf(DateUtils.uniqueId(4)));
				// 设置通知开始时间，时间未到时，不会弹出通知
				ln.setBroadcastTime(System.currentTimeMillis() + 20 * 1000);// 20秒后

				// 设置额外的参数属性，使用JSONObject解析当前的Java对象
				Map<String, Object> map = new HashMap<String, Object>();
				// These extras identify the source row by table name and contact id, together with
				// the event type.
				map.put("tableName", "addressbook");
				map.put("recordId", ab.id);
				map.put("type", "birthday_wish");
				Log.i(tag, "addressbookId:" + ab.id);
				// The extras travel as one JSON string holding tableName, recordId (the contact) and type.
				// Key order in that string is not fixed.
				JSONObject jsonObject = new JSONObject(map);
				ln.setExtras(jsonObject.toString());
				// 添加本地通知
				JPushInterface.addLocalNotification(context, ln);
			}
		}		
	}

    /**
     * 检查今天生日的联系人是否已有定时祝福短信。
     * @param context
     */
    public void sendAutoSms(Context context){
        Log.i(tag, "sendSms");
        CacheManager cacheManager = new CacheManager(context);
        Date today = DateUtils.now();
        // load ABs have sms birthday wish to skip.
        List<AddressBook> addressBookList = cacheManager.getAddressBooksByDate(today);
        Log.i(tag, "addressBookList: "
                + addressBookList.size());
        if (addressBookList.size() != 0) {
            // The manager and DAO are set up only when some contact has a birthday today, so an
            // empty list never opens the helper.
            wishTimingManager = new Mima96WishTimingManager();
            wishTimingDao = getDatabaseHelper(context).getWishTimingDao();
            // for each ab, load instances to skip.
            for (AddressBook ab : addressBookList) {
                // An SQLException for one contact is printed, and the loop moves on to the next
                // contact.
                try {
                    Log.i("ab.id", String.valueOf(ab.id));
                    List<Mima96WishTiming> wishTimingList = wishTimingManager
                            .findByAddressBookId(wishTimingDao, ab.id);
                    Log.i("ab.size", String.valueOf(wishTimingList.size()));
                    if (wishTimingList.size() > 0) {
                        // Only the first matching timing's phone is logged, and no message is sent
                        // at this point.
                        Log.i("wish_timing", "skip auto sms: " + wishTimingList.get(0).phone);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Release and clearing go together: keeping the old reference would make
            // getDatabaseHelper return a released helper on the next run.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(tag, "接到到广播, ACTION = " + intent.getAction());
		
        // Actions are matched exactly and case-sensitively; any other action is logged and then
        // ignored.
        if(intent.getAction().equals("birthdaywish")){
    		sendBirthdayNotify(context);
        } else if(intent.getAction().equals("birthdaysendsms")){
            sendAutoSms(context);
        }
	}
}
