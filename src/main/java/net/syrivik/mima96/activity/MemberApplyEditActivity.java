/*
 * Lets the user type one value and hands it back to the calling screen as an activity result. The
 * caller picks the behavior through the int extra "result", which onCreate reads before initViews
 * runs, because initViews wires the save button according to that mode. Each save puts the typed
 * text under the "result" extra and finishes with a result code. For modes 6 and 8 the code equals
 * the mode; mode 1 answers with code 9.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class MemberApplyEditActivity extends Activity{

	/**
	 * Mode taken from the launching intent's "result" extra; only 1, 6 and 8 give the save button
	 * a listener.
	 */
	public int mode;
	public ImageButton backButton;
	public EditText editText;
	public Button saveButton;
	public TextView titleView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_member_apply);
		// Defaults to -1 when the extra is absent, and then no save listener is attached, so only
		// the back button closes the screen.
		mode = getIntent().getIntExtra("result",-1);
		 initViews();
	}
	
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.address_app_edit_back_imb);
		editText = (EditText)findViewById(R.id.address_app_edit_int_et);
		saveButton = (Button)findViewById(R.id.address_app_edit_save_bt);
		titleView = (TextView)findViewById(R.id.address_app_edit_title_tv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 修改姓名
			if (mode == 1) {
				// Title text comes from the caller's "title" extra, the same way in all three
				// modes.
				titleView.setText(getIntent().getExtras().getString("title"));
				saveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mode 1 refuses empty text and shows a toast instead of finishing. Length
						// is not trimmed, so a single space still passes.
						if(getEditText(MemberApplyEditActivity.this).getText().toString().length() > 0)
						{
								Intent intent = new Intent();
								intent.putExtra("result", getEditText(MemberApplyEditActivity.this).getText()
										.toString());
								// The caller receives code 9 for mode 1, not 1, so it must match
								// on 9.
								setResult(9, intent);
								finish();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.member_apply_import_name), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			if (mode == 6) {
				titleView.setText(getIntent().getExtras().getString("title"));
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike mode 1, an empty string is accepted and returned as is.
						String text = getEditText(MemberApplyEditActivity.this).getText().toString();
						Intent intent = new Intent();
						intent.putExtra("result", text);
						setResult(6, intent);
						finish();
					}
				});
			}
			
			if (mode == 8) {
				titleView.setText(getIntent().getExtras().getString("title"));
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = getEditText(MemberApplyEditActivity.this).getText().toString();
						Intent intent = new Intent();
						intent.putExtra("result", text);
						setResult(8, intent);
						finish();
					}
				});
			}
	}
	
	/**
	 * Static accessor the anonymous listeners use to reach the edit field through the activity
	 * reference.
	 */
	public static EditText getEditText(MemberApplyEditActivity activity){
		return activity.editText;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly start and stop calls are paired per activity so the SDK can track when this
		// screen is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
}
