/*
 * Shows a birthday-wish screen for one address book entry, which arrives as the serializable
 * "addressBook" extra. Its two send buttons first check for a network: if there is none they show
 * a toast, otherwise one opens the card list and the other opens the message screen with the entry
 * attached. The permission-result callback also opens the message screen when the permission is
 * granted, and on denial shows a dialog that leads to the application settings. Text size is
 * pinned by overriding getResources, and start and stop are reported to the Countly analytics SDK.
 */
package net.syrivik.mima96.activity.ab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import app.util.NetworkUtils;
import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CardListActivity;
import net.syrivik.mima96.domain.AddressBook;

/**
 * 地址簿 - 生日祝福
 */
public class V9AddressBookBirthdayWishActivity extends Activity {
	
	/* 当前类名 */
	public String className;
	public ImageButton backButton;

	public Button sendCardButton, sendMessageButton;
	
	/**
	 * Set once in onCreate from the launching intent and passed on unchanged to the message
	 * screen; it is null when the intent has no "addressBook" extra.
	 */
	public AddressBook addressBook;
	/**
	 * Only permission results carrying this code (1) are handled in onRequestPermissionsResult;
	 * all other codes go to the superclass.
	 */
	public int requestCode = 1;
	/**
	 * Refers to this activity itself; the anonymous listeners use it to build intents and toasts.
	 */
	public Context context = this;
	

	public V9AddressBookBirthdayWishActivity() {
		super();
		// getClass() gives the runtime class, so a subclass would record its own simple name here.
		this.className = getClass().getSimpleName();
	}
	
	/**
	 * @return the addressBook
	 */
	public static AddressBook getAddressBook(V9AddressBookBirthdayWishActivity that) {
		// Static accessor the message button's listener uses to reach the entry through the outer
		// instance.
		return that.addressBook;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_address_book_birthday_wish);
		StatusBarHelper.setStatusBar(this, true);
		this.addressBook = (AddressBook) getIntent().getSerializableExtra("addressBook");
		// initViews must run before initListeners, because the listeners are attached to the
		// button fields that initViews assigns; in the other order they would still be null.
		initViews();
		initListeners();
	}

	public final void initListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendCardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card list is opened without any extras, so the entry is not passed to it.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, CardListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The message button checks the reverse condition and returns early; its toast
				// uses the application context rather than the activity.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context.getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(context, V9AddressBookMessageActivity.class);
				intent.putExtra("addressBook", V9AddressBookBirthdayWishActivity.getAddressBook(V9AddressBookBirthdayWishActivity.this));
				startActivity(intent);
			}
		});
		
		
	}
	
	/**
	 * Display dialog
	 */
	public void showPermissionDialog() {
		// The dialog cannot be cancelled, so it closes only through one of its two buttons; it is
		// shown only after a denied permission result.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("在设置-应用-密码酷-权限中开启短信权限，以正常使用短信发送功能");

		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the system's general application settings screen, not the details page of
				// one app.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	/***
	 * Callback after permission application
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == this.requestCode) {
			// Only the first result is checked, and an empty array counts as a denial, just like
			// any value other than PERMISSION_GRANTED.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//如果允许
				Intent intent = new Intent(context, V9AddressBookMessageActivity.class);
				intent.putExtra("addressBook", addressBook);
				startActivity(intent);
			} else {
				Toast.makeText(this, "权限被禁止", Toast.LENGTH_SHORT).show();
				showPermissionDialog();
			}
		}else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 初始化视图组件
	 */
	public final void initViews() {

		backButton = (ImageButton) findViewById(R.id.back_btn);

		sendCardButton = (Button) findViewById(R.id.send_card_btn);
		
		sendMessageButton = (Button) findViewById(R.id.send_message_btn);
	}
	
	
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if(resources != null) {
			Configuration configuration = resources.getConfiguration();
			if(configuration != null) {
				// Any system font scale, for example 1.3, is reset to 1 before the resources are
				// returned, so layouts ignore the user's text-size setting; updateConfiguration
				// runs only when the value differs.
				if(configuration.fontScale != 1) {
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to Countly in pairs, so the analytics session follows this
		// screen's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
