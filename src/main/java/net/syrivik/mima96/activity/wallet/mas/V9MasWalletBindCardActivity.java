/*
 * Lets the user choose between adding a personal or a corporate card before withdrawing. On create
 * it reads the UserConsume passed in, wires the views, and at once shows an info dialog with the
 * withdrawal rules. Tapping a layout records cardType 1 or 2 and swaps the two icons. Submit needs
 * a choice, then asks for confirmation and, if confirmed, forwards the consume object to the
 * matching add-card screen and closes.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

public class V9MasWalletBindCardActivity extends Activity {
	public ImageButton backButton;
	public RelativeLayout personLayout;
	public RelativeLayout companyLayout;
	public ImageView personIcon;
	public ImageView companyIcon;
	public Button submitButton;
	/**
	 * 0 means nothing chosen yet, 1 personal and 2 corporate; only the two layout listeners change
	 * it.
	 */
	public int cardType=0;
	/**
	 * Taken from the "consume" extra and passed unchanged to whichever add-card screen is opened.
	 */
	public UserConsume consume;
	public View dialogView;
	public AlertDialog infoDialog;
	public Context context;
	/**
	 * @param cardType the cardType to set
	 */
	public static void setCardType(V9MasWalletBindCardActivity activity,int cardType) {
		activity.cardType = cardType;
	}
	public static UserConsume getConsume(V9MasWalletBindCardActivity activity){
		return activity.consume;
	}
	public static ImageView getPersonIcon(V9MasWalletBindCardActivity activity){
		return activity.personIcon;
	}
	public static ImageView getCompanyIcon(V9MasWalletBindCardActivity activity){
		return activity.companyIcon;
	}
	public static AlertDialog getInfoDialog(V9MasWalletBindCardActivity activity){
		return activity.infoDialog;
	}
	public static int getCardType(V9MasWalletBindCardActivity activity){
		return activity.cardType;
	}
	public static Context getContext(V9MasWalletBindCardActivity activity){
		return activity.context;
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
				setCardType(V9MasWalletBindCardActivity.this,1);
				// The icon_xufon background marks the chosen option and icon_xuf the other one, so
				// each tap swaps the two.
				getPersonIcon(V9MasWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xufon);
				getCompanyIcon(V9MasWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xuf);
			}
		});
		companyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCardType(V9MasWalletBindCardActivity.this,2);
				getPersonIcon(V9MasWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xuf);
				getCompanyIcon(V9MasWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xufon);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no choice made, a toast asks the user to pick an account type and no dialog
				// opens.
				if(getCardType(V9MasWalletBindCardActivity.this)!=0){
					dialog();
				}else{
					ToastUtil.showCenterToast(getContext(V9MasWalletBindCardActivity.this), getString(R.string.teacher_withdraw_select_account));
				}
			}
		});
	}
	public AlertDialog confirmDialog;

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(V9MasWalletBindCardActivity.this);
		// The message matches the chosen type; submit only calls this method after a choice is
		// made, so cardType is 1 or 2 here.
		if(cardType==1){
			builder.setMessage(getString(R.string.wallet_withdraw_add_person));
		}else if(cardType==2){
			builder.setMessage(getString(R.string.wallet_withdraw_add_componys));
		}
		builder.setTitle(R.string.login_warm_prompt);
		builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(getCardType(V9MasWalletBindCardActivity.this)==1){
					Intent intent=new Intent(getContext(V9MasWalletBindCardActivity.this),V9MasWalletAddPersonCardActivity.class);
					// The personal screen gets flag 1, and the corporate screen is started without
					// a flag.
					intent.putExtra("flag", 1);
					intent.putExtra("consume", getConsume(V9MasWalletBindCardActivity.this));
					startActivity(intent);
				}else if(getCardType(V9MasWalletBindCardActivity.this)==2){
					Intent intent=new Intent(getContext(V9MasWalletBindCardActivity.this),V9MasWalletAddCompanyCardActivity.class);
					intent.putExtra("consume", getConsume(V9MasWalletBindCardActivity.this));
					startActivity(intent);
				}
				// This screen closes once the add-card screen is started, so going back from that
				// screen skips this one.
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}
	/**
	 * Builds the rules dialog from a custom layout, with only the dismiss button shown and the
	 * direction text hidden.
	 */
	public void dialogs(String intro) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.title);
		TextView introText = (TextView) dialogView.findViewById(R.id.intro);
		TextView directionText = (TextView) dialogView.findViewById(R.id.direction);
		TextView knowText = (TextView) dialogView.findViewById(R.id.know);

		titleText.setText(R.string.login_warm_prompt);
		knowText.setVisibility(View.VISIBLE);
		introText.setText(intro);
		introText.setTextSize(14);
		directionText.setVisibility(View.GONE);

		knowText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInfoDialog(V9MasWalletBindCardActivity.this).dismiss();
			}
		});
		infoDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		infoDialog.show();
		// The content view is set after show because the dialog installs its default layout when
		// first shown, which would replace a view set earlier.
		infoDialog.setContentView(dialogView);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_bind);
		StatusBarHelper.setStatusBar(this,true);
		context=this;
		consume=(UserConsume) getIntent().getSerializableExtra("consume");
		initView();
		bindEvents();
		// context must be set, as it is above, before this call, because the dialog inflates and
		// builds with it.
		dialogs(getString(R.string.wallet_withdraw_rule_content));
	}
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		personIcon=(ImageView) findViewById(R.id.person_btn);
		companyIcon=(ImageView) findViewById(R.id.compon_btn);
		companyLayout=(RelativeLayout) findViewById(R.id.compon_rel);
		personLayout=(RelativeLayout) findViewById(R.id.person_rel);
		submitButton=(Button) findViewById(R.id.submit_btn);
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
	public void onDestroy() {
		// Dismissing the rules dialog before the activity is destroyed keeps its window from
		// outliving the activity.
		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		super.onDestroy();
	}
}
