/*
 * Lets the user pick a personal or a company withdrawal account and then opens the matching
 * add-account screen. At creation it shows an information dialog explaining the two options and
 * that the binding cannot be changed. Tapping a row sets bindType and swaps the two icons; submit
 * asks for confirmation only once a row is chosen. The "consume" object received from the caller
 * is passed on unchanged to whichever screen is opened.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ToastUtil;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.activity.wallet.V9WalletAddCompanyCardActivity;

public class TeacherBindActivity extends Activity {

	public Context context;

	public ImageButton backButton;
	public Button submitButton;
	public RelativeLayout personRel, componRel;
	public ImageView personIcon, componIcon;

	public AlertDialog dialog, vipDialog;
	public View dialogView;
	/**
	 * 0 means nothing chosen yet, 1 means personal and 2 means company. Submit does nothing but
	 * show a toast while it is 0.
	 */
	public int bindType = 0;

	public UserConsume consume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_bind_activity);
		context = this;
		// Read before initView, so the listeners and later screens see the caller's object, or
		// null when no extra was sent.
		consume = (UserConsume) getIntent().getSerializableExtra("consume");
		initView();
		bindEvents();
		// The message explains personal and corporate withdrawal and that a bound account cannot
		// be changed. It is shown each time the activity is created.
		dialogs("钱包提现有两种方式可以选择：\n(1) 个人提现。绑定个人账户后，可选择银行卡提现或微信提现，公司按劳务报酬代扣代缴个人所得税后，提现到指定的个人银行卡或微信账户\n(2) 对公提现。绑定公司账户后，可以您的公司开具提现金额的发票，本公司收到发票后汇款至指定对公账户（与开立发票的公司相同）\n\n账户一经绑定不可更改，请谨慎选择。");
	}

	public void bindEvents() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		personRel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindType = 1;
				// The tapped row gets icon_xufon and the other row gets icon_xuf, so exactly one
				// row shows icon_xufon after any tap.
				personIcon.setBackgroundResource(R.drawable.icon_xufon);
				componIcon.setBackgroundResource(R.drawable.icon_xuf);
			}
		});

		componRel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindType = 2;
				personIcon.setBackgroundResource(R.drawable.icon_xuf);
				componIcon.setBackgroundResource(R.drawable.icon_xufon);
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bindType != 0) {
					dialog();
				} else {
					ToastUtil.showCenterToast(context, getString(R.string.teacher_withdraw_select_account));
				}
			}
		});
	}

	/**
	 * Called only when bindType is 1 or 2, so one of the two messages is always set.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (bindType == 1) {
			builder.setMessage(getString(R.string.wallet_withdraw_add_person));
		} else if (bindType == 2) {
			builder.setMessage(getString(R.string.wallet_withdraw_add_componys));

		}

		builder.setTitle(R.string.login_warm_prompt);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Personal binding goes to TeacherAddPersonCardActivity with flag 1, the same flag
				// the bank list footer sends.
				if (bindType == 1) {
					Intent intent = new Intent(context, TeacherAddPersonCardActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("consume", consume);
					startActivity(intent);
				} else if (bindType == 2) {
					Intent intent = new Intent(context, V9WalletAddCompanyCardActivity.class);
					intent.putExtra("consume", consume);
					startActivity(intent);
				}
				// This screen finishes once the next one starts, so Back from there skips the
				// choice screen. It finishes even when no branch matched.
				finish();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes only the confirmation, and the current choice stays selected.
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 提示消息弹框
	 */
	public void dialogs(String message) {

		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.title);
		TextView introduceText = (TextView) dialogView.findViewById(R.id.intro);
		TextView directionText = (TextView) dialogView.findViewById(R.id.direction);
		TextView knowText = (TextView) dialogView.findViewById(R.id.know);

		titleText.setText(R.string.login_warm_prompt);
		knowText.setVisibility(View.VISIBLE);
		introduceText.setText(message);
		introduceText.setTextSize(14);
		directionText.setVisibility(View.GONE);
		knowText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vipDialog.dismiss();
			}
		});
		// home_dialog styles the window, and the inflated layout replaces the default AlertDialog
		// content once the dialog is shown.
		vipDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		vipDialog.show();
		// The content is set after show(), so the custom layout replaces the AlertDialog's
		// built-in layout.
		vipDialog.setContentView(dialogView);
	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		personIcon = (ImageView) findViewById(R.id.person_btn);
		componIcon = (ImageView) findViewById(R.id.compon_btn);
		componRel = (RelativeLayout) findViewById(R.id.compon_rel);
		personRel = (RelativeLayout) findViewById(R.id.person_rel);
		submitButton = (Button) findViewById(R.id.submit_btn);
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
}
