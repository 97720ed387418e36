/*
 * About screen with three actions: back, a phone entry that calls a fixed number, and a rule entry
 * that opens WebViewCommonActivity with the privacy title, the privacy URL and the flag "rule".
 * Calling needs CALL_PHONE. onCreate records whether that permission is already held, the phone
 * tap shows a tip when it is not, and callPhone either dials at once or requests it with
 * DEFAULT_CODE. onRequestPermissionsResult then dials or offers the settings page. The screen also
 * pins the font scale to 1 and reports start and stop to Countly.
 */
package net.syrivik.mima96.activity.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;

import androidx.core.app.ActivityCompat;

import util.StatusBarHelper;

/**
 * 关于我们
 */
public class V9AboutMmkActivity extends Activity  {
	public Context context;
	public ImageButton backButton;
	public View phoneView;
	public TextView ruleView;

	public int requestCode = 2;
	/**
	 * Request code for the CALL_PHONE request, matched in onRequestPermissionsResult.
	 */
	public static final int DEFAULT_CODE = 1;
	/**
	 * Set to true when CALL_PHONE is found held in onCreate or granted through a request.
	 */
	public boolean callPermissionGranted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_about_mmk);
		StatusBarHelper.setStatusBar(this, true);

		this.context = this;

		this.initViews();
		this.bindListeners();

		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			callPermissionGranted = true;
		}
	}

	public final void initViews() {
		this.backButton = this.findViewById(R.id.back_btn);
		this.phoneView = this.findViewById(R.id.about_company_phone);
		this.ruleView = this.findViewById(R.id.rule);
	}

	public final void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the flag is false the tip dialog opens and callPhone still runs, so the tip
				// can appear together with the system permission request.
				if (!isCallPermissionGranted(V9AboutMmkActivity.this)) {
					promptPhonePermission(V9AboutMmkActivity.this);
				}
				callPhone("4009965796");
			}
		});

		ruleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(V9AboutMmkActivity.this), WebViewCommonActivity.class);
				intent.putExtra("title", getString(R.string.privacy_rule_title));
				intent.putExtra("url", getString(R.string.privacy_url));
				intent.putExtra("flag", "rule");
				startActivity(intent);
			}
		});
	}

    /**
     * 电话权限
     */
    public void callPhone(String phoneNum) {

        // From API 23, CALL_PHONE must be granted at runtime. A missing grant starts a request,
        // and dialing waits for the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先获取是否有权限，如果有就直接拨号，如果没有就去申请权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, DEFAULT_CODE);
            } else {
                dialPhone(phoneNum);
            }
        } else {
            //小于23直接拨号
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				Activity activity = (Activity) context;
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
					Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
					//跳转到应用设置界面
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				} else {
					ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, DEFAULT_CODE);
				}
			} else {
				dialPhone(phoneNum);
			}
        }
    }

	/**
	 * Click handler that opens MainActivity from this screen.
	 */
	public class OpenMainListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(V9AboutMmkActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the CALL_PHONE request (DEFAULT_CODE, as callPhone asks) is handled here; every
		// other code is passed to the superclass.
		if (requestCode == DEFAULT_CODE) {
			// An empty result array means the request was cancelled, and it is treated as a
			// denial. On a grant the same fixed number is dialed, because the number given to
			// callPhone is not kept.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				callPermissionGranted = true;
				dialPhone("4009965796");
			} else {
				showPermissionSettingsDialog();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public final void dialPhone(String number) {
		Intent dialIntent = new Intent();
		// ACTION_CALL places the call directly instead of opening the dialer, which is why
		// CALL_PHONE is needed.
		dialIntent.setAction(Intent.ACTION_CALL);
		Uri dialData = Uri.parse("tel:" + number);
		dialIntent.setData(dialData);
		startActivity(dialIntent);
	}

	public void showPermissionSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permisson_request));
		builder.setMessage(getString(R.string.permisson_intro));
		// Not cancelable, so the user must pick one of the two buttons to close it.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				// This opens this app's detail page, as the other prompts do.
				Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivity(settingIntent);
			}
		});
		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Single-button tip whose OK opens the app's system settings page.
	 */
	public final void showPhonePermissionTip() {
		AlertDialog alertDialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(this.getString(R.string.warm_prompt))
				.setMessage(this.getString(R.string.permission_phone_tip))
				.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				}).create();
		alertDialog.show();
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
	public void onStart() {
		super.onStart();
		// Paired with the Countly call in onStop, so Countly knows while this screen is in the
		// foreground.
		ly.count.android.sdk.Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ly.count.android.sdk.Countly.sharedInstance().onStop();
	}

	@Override
	public void onRestart() {
		// Clears any requested orientation before the restart goes on, so the system chooses it
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onRestart();
	}

	public static Context getContext(V9AboutMmkActivity activity) {
		return activity.context;
	}

	public static boolean isCallPermissionGranted(V9AboutMmkActivity activity) {
		return activity.callPermissionGranted;
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				// Keeps text at its default size whatever the system font setting is. A scale of
				// 1.3, for example, is reset to 1 and the resources are updated. The check skips
				// the update when the scale is already 1, since this runs on every resource
				// lookup.
				if (configuration.fontScale != 1) {//非默认值
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	public static void promptPhonePermission(V9AboutMmkActivity activity) {
		activity.showPhonePermissionTip();
	}

	/**
	 * Copies the stream into dest only when dest is not already a file, so an existing file is
	 * kept as it is. A directory at dest is deleted first, which succeeds only if it is empty.
	 */
	public void copy(InputStream inputStream, File dest) throws IOException {
		if (dest.isDirectory()) {
			dest.delete();
		}
		if (!(dest.isFile() && dest.exists())) {
			FileOutputStream fos = null;
			fos = new java.io.FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1024-byte chunks until read returns -1. A 2500-byte stream is written as
			// 1024, 1024 and 452 bytes.
			while ((len = inputStream.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			inputStream.close();
			fos.close();
		}
	}
}
