/*
 * Lets the user choose whether to bind a personal or a company withdrawal account, then moves to
 * the matching card entry screen. On creation it shows a tip dialog with the withdrawal rules and
 * reads an optional UserConsume from the caller. Tapping either row records the choice in
 * selectedType, 1 for personal and 2 for company, and swaps the two check icons. Submit asks for
 * confirmation, and confirming opens the chosen add-card screen with the UserConsume passed along
 * and closes this one.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

public class V9SgWalletBindCardActivity extends Activity {
    public ImageButton backButton;
    public ImageView personIcon;
    public ImageView companyIcon;
    public RelativeLayout companyLayout;
    public RelativeLayout personLayout;
    public Button submitButton;
    public Context context;
    /**
     * 0 means nothing has been chosen yet; submit turns that down with a toast instead of opening
     * the confirmation.
     */
    public int selectedType = 0;
    public AlertDialog confirmDialog;
    public UserConsume consume;
    public View dialogView;
    public AlertDialog tipDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bind);

        StatusBarHelper.setStatusBar(this, true);

        context = this;
        // getSerializableExtra returns null when the caller gave no "consume" extra. The value is
        // only forwarded to the next screen, never read here.
        consume = (UserConsume) this.getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        // The rules dialog appears on every creation, including when the activity is recreated.
        dialogs(getString(R.string.wallet_withdraw_rule_content));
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
                selectedType = 1;
                // The tapped row gets the "on" icon and the other row the plain one, so exactly
                // one looks checked.
                getPersonIcon(V9SgWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xufon);
                getCompanyIcon(V9SgWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xuf);
            }
        });

        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                getPersonIcon(V9SgWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xuf);
                getCompanyIcon(V9SgWalletBindCardActivity.this).setBackgroundResource(R.drawable.icon_xufon);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard means dialog only ever runs with a type of 1 or 2.
                if (0 != selectedType) {
                    dialog();
                } else {
                    ToastUtil.showCenterToast(getContext(V9SgWalletBindCardActivity.this), getString(R.string.teacher_withdraw_select_account));
                }
            }
        });
    }

    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only types 1 and 2 set a message. The message names the account type about to be added.
        if (selectedType == 1) {
            builder.setMessage(getString(R.string.wallet_withdraw_add_person));
        } else if (selectedType == 2) {
            builder.setMessage(getString(R.string.wallet_withdraw_add_componys));
        }
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The personal path sends flag 1, as the bank list's add row does; the
                        // company path sends no flag.
                        if (getSelectedType(V9SgWalletBindCardActivity.this) == 1) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(V9SgWalletBindCardActivity.this), V9SgWalletAddPersonCardActivity.class);
                            intent.putExtra("flag", 1);
                            intent.putExtra("consume", getConsume(V9SgWalletBindCardActivity.this));
                            startActivity(intent);
                        } else if (getSelectedType(V9SgWalletBindCardActivity.this) == 2) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(V9SgWalletBindCardActivity.this), V9SgWalletAddCompanyCardActivity.class);
                            intent.putExtra("consume", getConsume(V9SgWalletBindCardActivity.this));
                            startActivity(intent);
                        }
                        // Called after either branch, so confirming always closes this screen and
                        // pressing back from the add-card screen skips it.
                        finish();
                    }
                }
        );
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    public void dialogs(String content) {
        // A fresh custom layout is inflated on each call. The direction line is hidden, and the
        // "know" text becomes the button that dismisses it.
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView)dialogView.findViewById(R.id.title);
        TextView introView = (TextView)dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView)dialogView.findViewById(R.id.direction);
        TextView knowView = (TextView)dialogView.findViewById(R.id.know);
        titleView.setText(R.string.login_warm_prompt);
        knowView.setVisibility(View.VISIBLE);
        introView.setText(content);
        introView.setTextSize(14);
        directionView.setVisibility(View.GONE);

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTipDialog(V9SgWalletBindCardActivity.this).dismiss();
            }
        });

        // show() must come before setContentView, because AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        tipDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        tipDialog.show();
        tipDialog.setContentView(dialogView);
    }

    public void initView(){
        backButton = (ImageButton)findViewById(R.id.back_btn);
        personIcon = (ImageView)findViewById(R.id.person_btn);
        companyIcon = (ImageView)findViewById(R.id.compon_btn);
        companyLayout = (RelativeLayout)findViewById(R.id.compon_rel);
        personLayout = (RelativeLayout)findViewById(R.id.person_rel);
        submitButton = (Button)findViewById(R.id.submit_btn);
    }

    public static ImageView getPersonIcon(V9SgWalletBindCardActivity v9WalletBindCardActivity) {
        return v9WalletBindCardActivity.personIcon;
    }

    public static ImageView getCompanyIcon(V9SgWalletBindCardActivity v9WalletBindCardActivity) {
        return v9WalletBindCardActivity.companyIcon;
    }

    public static Context getContext(V9SgWalletBindCardActivity v9WalletBindCardActivity) {
        return v9WalletBindCardActivity.context;
    }

    public static int getSelectedType(V9SgWalletBindCardActivity v9WalletBindCardActivity) {
        return v9WalletBindCardActivity.selectedType;
    }

    public static void setSelectedType(V9SgWalletBindCardActivity v9WalletBindCardActivity, int type) {
        v9WalletBindCardActivity.selectedType = type;
    }

    public static UserConsume getConsume(V9SgWalletBindCardActivity v9WalletBindCardActivity) {
        return v9WalletBindCardActivity.consume;
    }

    public static AlertDialog getTipDialog(V9SgWalletBindCardActivity activity) {
        return activity.tipDialog;
    }
    @Override
    public void onDestroy() {
        // Dismissed here so a tip dialog that is still showing is not left attached to the window
        // of a destroyed activity.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        super.onDestroy();
    }
}
