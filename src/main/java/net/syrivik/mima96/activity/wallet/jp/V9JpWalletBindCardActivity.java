/*
 * Lets the user choose a personal or a company account type before adding a card. onCreate reads
 * the "consume" extra, sets up the views and handlers, and shows the withdrawal-rules dialog
 * straight away. Tapping a row sets selectType to 1 (person) or 2 (company) and swaps the two
 * check images. Submit needs a choice before it shows a confirmation dialog. OK opens the matching
 * add-card screen with consume and then finishes this one.
 */
package net.syrivik.mima96.activity.wallet.jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.StatusBarHelper;
import app.util.ToastUtil;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;

public class V9JpWalletBindCardActivity extends Activity {

	public ImageButton backButton;

	public ImageView personImage;
	public ImageView companyImage;

	public RelativeLayout companyLayout;
	public RelativeLayout personLayout;

	public Button submitButton;
	public Context context;
	public AlertDialog alertDialog;
	public View dialogView;
	/**
	 * 0 means nothing is chosen yet; the row handlers only ever set 1 or 2.
	 */
	public int selectType = 0;
	/**
	 * Passed on unchanged to the next screen; it is null when the extra was not supplied.
	 */
	public UserConsume consume;
	/**
	 * Kept in a field so the know button and onDestroy can dismiss the rules dialog.
	 */
	public AlertDialog commonDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bind);
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		
		consume = (UserConsume) getIntent().getSerializableExtra("consume");
		initView();
		bindEvents();
		
		// The rules dialog appears each time the activity is created, before any choice is made.
		dialogs(getString(R.string.wallet_withdraw_rule_content));
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		personLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectType = 1;
				personImage.setBackgroundResource(R.drawable.icon_xufon);
				companyImage.setBackgroundResource(R.drawable.icon_xuf);
				
			}
		});
		companyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectType = 2;
				personImage.setBackgroundResource(R.drawable.icon_xuf);
				companyImage.setBackgroundResource(R.drawable.icon_xufon);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submitting is blocked with a toast until one of the two rows has been tapped.
				if (selectType !=0) {
					dialog();
				}else {
					ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_account));
					
				}
				
			}
		});
		
	}
	
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Since dialog is reached only with selectType 1 or 2, exactly one of these messages is
		// set.
		if (selectType ==1 ) {
			 builder.setMessage(getString(R.string.wallet_withdraw_add_person));
		}else if (selectType ==2 ) {
			 builder.setMessage(getString(R.string.wallet_withdraw_add_componys));
		}
	    builder.setTitle(R.string.login_warm_prompt);
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	// The person screen gets flag 1 plus consume; the company screen gets only
	        	// consume.
	        	if (selectType == 1) {
					Intent intent = new Intent(context, V9JpWalletAddPersonCardActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("consume", consume);
					startActivity(intent);
				}else if (selectType == 2) {
					Intent intent = new Intent(context, V9JpWalletAddCompanyCardActivity.class);
					intent.putExtra("consume", consume);
					startActivity(intent);
					
				}
	            // finish runs after either branch, so this chooser is not on the back stack when
	            // the user returns from the add screen.
	            finish();
	        }
	    });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    alertDialog = builder.create();
	    alertDialog.show();
	}
	
public void dialogs(String message) {
		// Builds a single-button notice from the shared common dialog layout, using the title, the
		// message and the know button.
		dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
		TextView alertText = (TextView) dialogView.findViewById(R.id.title);
		TextView directionText = (TextView) dialogView.findViewById(R.id.intro);
		View lineView = (TextView) dialogView.findViewById(R.id.direction);
		TextView knowText = (TextView) dialogView.findViewById(R.id.know);
		alertText.setText(R.string.login_warm_prompt);

		knowText.setVisibility(View.VISIBLE);
		directionText.setText(message);
		directionText.setTextSize(14);
		// The direction view is hidden, so only the title, the message and the know button are
		// visible.
		lineView.setVisibility(View.GONE);

		knowText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});
		// The custom view is placed into the dialog after show, styled with home_dialog.
		commonDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		commonDialog.show();
		commonDialog.setContentView(dialogView);

	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		personImage = (ImageView) findViewById(R.id.person_btn);
		companyImage = (ImageView) findViewById(R.id.compon_btn);
		companyLayout = (RelativeLayout) findViewById(R.id.compon_rel);
		personLayout = (RelativeLayout) findViewById(R.id.person_rel);
		submitButton = (Button) findViewById(R.id.submit_btn);
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(V9JpWalletBindCardActivity.this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	@Override
	public void onDestroy() {
		// A rules dialog still showing is dismissed first, so its window is not left attached to a
		// destroyed activity.
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		super.onDestroy();
	}
}
