/*
 * Shows birthday-wish options for one contact passed in under the "addressBook" extra. The back
 * button closes the screen. The card button opens the card list and the message button opens the
 * message screen with that contact, each only when NetworkUtils reports a network. A permission
 * result with request code 1 opens the same message screen on grant, or shows a toast and a dialog
 * pointing at system settings on denial. Countly session tracking follows onStart and onStop, and
 * getResources pins the font scale to 1.0.
 */
package net.syrivik.mima96.activity;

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
import net.syrivik.mima96.domain.AddressBook;

public class AddressBookBirthdayWishActivity extends Activity {
	public String className = this.getClass().getSimpleName();
	public int permissionRequestCode = 1;// 权限请求码
	public Context context = this;
	public AddressBook addressBook;
	public Button sendMessageButton;
	public Button sendCardButton;
	public ImageButton menuBackButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_birthday_wish);
		StatusBarHelper.setStatusBar(this,true);
		
		// getSerializableExtra returns null when the extra is absent, so addressBook can be null
		// and is then forwarded unchanged to the message screen.
		this.addressBook = (AddressBook) getIntent().getSerializableExtra("addressBook");
		
		// Views must be bound before listeners are attached, because bindClickListeners calls
		// methods on the button fields that bindViews sets.
		this.bindViews();
		this.bindClickListeners();
	}

	public final void bindClickListeners() {
		menuBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressBookBirthdayWishActivity.this.finish();
			}
		});
		// 点击发送电子贺卡
		sendCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network = NetworkUtils.isNetworkAvailable(context);
				if (network) {
					// The card list is started with no extras; the contact is not passed along on
					// this path.
					Intent intent = new Intent(context, CardListActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 发送短信
		sendMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean network = NetworkUtils.isNetworkAvailable(context);
				if (!network) {
					// Same message as the card path, but shown through the application context
					// rather than the activity.
					Toast.makeText(context.getApplicationContext(), getString(R.string.add_commen_mesh),Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, AddressBookMessageActivity.class);
					intent.putExtra("addressBook", addressBook);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 弹框提示用户进行权限设置
	 */
	public void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("权限申请");
		builder.setMessage("在设置-应用-密码酷-权限中开启短信权限，以正常使用短信发送功能");
		//设置对话框不可取消
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_APPLICATION_SETTINGS opens the system list of applications, not this
				// app's detail page, so the user still has to find the app there.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			}
		});

		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only results for request code 1 are handled here; any other code goes to the default
		// implementation.
		if (requestCode == permissionRequestCode) {
			// An empty grantResults array, which Android delivers when the request is interrupted,
			// counts as a denial; only the first permission's result is checked.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//权限被授予时的处理逻辑
				Intent intent = new Intent(context, AddressBookMessageActivity.class);
				// Uses the same "addressBook" key as the message button, so the message screen
				// reads the contact the same way on both paths.
				intent.putExtra("addressBook", addressBook);
				startActivity(intent);
			} else {
				//权限被拒绝
				Toast.makeText(this, "权限被禁止", Toast.LENGTH_SHORT).show();
				showPermissionDialog();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * bind views
	 */
	public final void bindViews() {
		menuBackButton = (ImageButton) findViewById(R.id.menu_back);
		sendCardButton = (Button) findViewById(R.id.send_card_btn);
		sendMessageButton = (Button) findViewById(R.id.send_message_btn);
	}
	/**
	 * Resets fontScale to 1.0 on every call so text in this screen ignores the system font-size
	 * setting. The Configuration is changed in place and pushed with updateConfiguration only when
	 * it differs; for example, a system scale of 1.3 is set back to 1.0 before layouts read their
	 * dimensions.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}
}
