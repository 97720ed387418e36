/*
 * Lets the user choose between a standard and a "little" main screen, saved as "name" in the
 * "version" preferences. initView must run first, because bindEvents and initData use the views it
 * finds. initData marks the saved choice and treats any other value, or none, as standard. Tapping
 * the option already saved closes the screen. Tapping the other one saves it and opens that
 * variant's main activity without finishing this one.
 */
package net.syrivik.mima96.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.PrefsManager;
import util.StatusBarHelper;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;

import enums.BuildFlavor;

public class VersionSwitchActivity extends Activity {


	public Context context;

	public ImageButton backButton;
	public RelativeLayout standardLayout;
	public RelativeLayout littleLayout;
	public ImageView standardCheckView;
	public ImageView littleCheckView;

	public void bindEvents() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		standardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				    // When nothing is saved yet, the check marks show standard, but this tap still
				    // saves it and opens MainActivity, since the standard value never equals null.
				    PrefsManager prefsStore = new PrefsManager(context, "version");
					String name = prefsStore.getString("name");

				    Log.i("version_name", String.valueOf(name));

				    if (BuildFlavor.STANDARD.getValue().equals(name)) {
						finish();
				    }else{
						prefsStore.putString("name", BuildFlavor.STANDARD.getValue());
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
					}

			}
		});

		littleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

					PrefsManager prefsStore = new PrefsManager(context, "version");
					String name = prefsStore.getString("name");
					Log.i("version_name", String.valueOf(name));
					// The literal "little" is used here, when saving below and in initData, so all
					// three must match.
					if ("little".equals(name)) {
						finish();
					}else{
						prefsStore.putString("name", "little");
						Intent intent = new Intent(context, MainActivityV9.class);
						startActivity(intent);
					}
			}
		});

	}

	public void initData() {

		PrefsManager prefsStore = new PrefsManager(context, "version");
		String name = prefsStore.getString("name");
		if("little".equals(name)) {

			standardCheckView.setImageResource(R.mipmap.version_check);
			littleCheckView.setImageResource(R.mipmap.version_check_on);

		}else {
			standardCheckView.setImageResource(R.mipmap.version_check_on);
			littleCheckView.setImageResource(R.mipmap.version_check);
		}

	}

	public void initView() {

		backButton = (ImageButton) findViewById(R.id.back_btn);
		standardLayout = (RelativeLayout) findViewById(R.id.standard_rl);
		littleLayout = (RelativeLayout) findViewById(R.id.little_rl);
		standardCheckView = (ImageView) findViewById(R.id.image1);
		littleCheckView = (ImageView) findViewById(R.id.image2);
	}

	@Override
	public void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_version_switch);
		StatusBarHelper.setStatusBar(this, true);

		// Set before bindEvents, whose click handlers build PrefsManager and Intent objects with
		// it.
		context = this;
		initView();
		bindEvents();
		initData();
	}
}
