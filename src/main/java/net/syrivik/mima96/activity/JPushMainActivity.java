/*
 * Screen that shows device and push-configuration details and lets the user start, stop or resume
 * JPush. onCreate fills the info views, registers a receiver for MESSAGE_RECEIVED_ACTION, and on a
 * background thread schedules a JPush local notification for each address-book entry that
 * CacheManager returns for the current date. Broadcast messages carrying the message and extras
 * keys are written into the message text field. The static isForeground flag follows onResume and
 * onPause.
 */
package net.syrivik.mima96.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import util.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

import org.json.JSONObject;

import app.common.DateUtils;

import cache.CacheManager;

public class JPushMainActivity  extends InstrumentedActivity implements View.OnClickListener {
	public  static final String	MESSAGE_RECEIVED_ACTION = "net.syrivik.mima96.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Static, so it is shared across instances and readable elsewhere; true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	public MessageReceiver messageReceiver;
	public Button initButton;
	public Button setButton;
	public Button stopButton;
	public Button resumeButton;
	public EditText msgText;
	public String tag = getClass().getSimpleName();
	/**
	 * Assigned during construction, so it refers to this activity before onCreate runs.
	 */
	public Context context = this;
	public CacheManager cacheManager;
	
	/**初始化jpush**/
	public final void initJPush() {
		JPushInterface.init(getApplicationContext());
	}
	
	/**展示设备信息**/
	public final void showDeviceInfo(){
		//IMEI
		TextView imeiText = (TextView) findViewById(R.id.tv_imei);
		String imei = DeviceInfo.getImei(getApplicationContext(),"");
		if (imei!=null) {
			imeiText.setText("IMEI: " + imei);
		}
		//AppKey
		TextView appkeyText = (TextView) findViewById(R.id.tv_appkey);
		String appkey = DeviceInfo.getAppKey(getApplicationContext());
		// A null AppKey is shown as a fixed marker text instead of "null".
		if (appkey==null) {
			appkey = "AppKey异常";
		}
		appkeyText.setText("AppKey: " + appkey);
		
		//PackageName包名
		String packageName = getPackageName();
		TextView packageText = (TextView) findViewById(R.id.tv_package);
		packageText.setText("PackageName: " + packageName);
		
		//DeviceId
		String deviceId =DeviceInfo.getDeviceId(getApplicationContext());
		TextView deviceText = (TextView) findViewById(R.id.tv_device_id);
		deviceText.setText("deviceId:"+deviceId);
		
		//Version
		String version = DeviceInfo.getVersion(getApplicationContext());
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		versionText.setText("Version: " + version);
		
		//按钮
		initButton = (Button)findViewById(R.id.init);
		initButton.setOnClickListener(this);
		stopButton = (Button)findViewById(R.id.stopPush);
		stopButton.setOnClickListener(this);
		resumeButton = (Button)findViewById(R.id.resumePush);
		resumeButton.setOnClickListener(this);
		setButton = (Button)findViewById(R.id.setting);
		setButton.setOnClickListener(this);
		msgText = (EditText)findViewById(R.id.msg_rec);
	
		
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpushmain);
		showDeviceInfo();
		registerMessageReceiver();  // used for receive msg
		// Runs the cache query and notification scheduling off the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CacheManager manager = new CacheManager(getContext(JPushMainActivity.this));
				List<AddressBook> addressBookList = manager.getAddressBooksByDate(DateUtils.now());
		        Log.i("addressBookList:",String.valueOf(addressBookList.size()));
		        for (AddressBook addressBook : addressBookList) {
			        JPushLocalNotification ln = new JPushLocalNotification();
			        ln.setBuilderId(0l);
			        ln.setTitle(getResources().getString(R.string.app_name));
			        ln.setContent(addressBook.name+getResources().getString(R.string.addressbook_birthday_content));
			        // Long.valueOf parses the id, so DateUtils.uniqueId must return a decimal
			        // string.
			        String uniqueId = DateUtils.uniqueId(4);
			        ln.setNotificationId(Long.valueOf(uniqueId));
			        // 10 × 60 × 1000 = 600000 ms, so each notification is due ten minutes from
			        // now.
			        long millis = System.currentTimeMillis()+(10*60*1000);//10分钟后推送
			        ln.setBroadcastTime(millis);
			        String tableName = "addressbook";
			        // Extras go out as a JSON string with keys "tableName2" and "addressbookId2",
			        // so the code that handles the notification can find the record.
			        Map<String, Object> extras=new HashMap<String, Object>();
					extras.put("tableName2",tableName);
			        extras.put("addressbookId2",addressBook.id);
			        Log.i(getTag(JPushMainActivity.this), "addressbookId2:"+addressBook.id);
			        JSONObject json = new JSONObject(extras);
					ln.setExtras(json.toString());
					JPushInterface.addLocalNotification(getApplicationContext(), ln);
				}
				
			}
		}).start();
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}
	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Buttons without a case here, such as the setting button, do nothing on click.
		switch (v.getId()) {
		case R.id.init:
			initJPush();
			break;
		case R.id.stopPush:
			JPushInterface.stopPush(getApplicationContext());
			break;
		case R.id.resumePush:
			JPushInterface.resumePush(getApplicationContext());
			break;
		}
	}
	
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the high priority
		// only affects ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	public class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message=intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message +"\n");
				// The extras line is added only when DeviceInfo.isEmpty says extras has content.
				if (!DeviceInfo.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				showMessage(JPushMainActivity.this, showMsg.toString());
			}
		}
	}
	
	public static String getTag(JPushMainActivity mJPushMainActivity){
		return mJPushMainActivity.tag;
	}
	
	public static Context getContext(JPushMainActivity mJPushMainActivity){
		return 	mJPushMainActivity.context;					
	}
	
	public static void showMessage(JPushMainActivity mJPushMainActivity, String message){
		mJPushMainActivity.displayMessage(message);
	}
	
	public final void displayMessage(String message){
		// msgText is null until showDeviceInfo has run, or if the view is absent, so messages
		// arriving then are dropped.
		if(msgText != null) {
			msgText.setText(message);
			msgText.setVisibility(View.VISIBLE);
		}
	}
}
