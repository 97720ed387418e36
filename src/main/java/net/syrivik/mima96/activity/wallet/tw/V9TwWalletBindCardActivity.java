/*
 * Lets the user choose to add either a personal or a company bank card, after a rule notice that
 * opens with the screen. onCreate reads a UserConsume "consume" extra, finds the views, wires the
 * clicks and shows the rule dialog. Tapping a row sets selectedType and swaps the two icons.
 * Submit needs a selection and then asks for confirmation, and confirming starts the matching
 * add-card screen with consume and closes this one.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

public class V9TwWalletBindCardActivity extends Activity {

    private Context context;

    /**
     * Despite its name, this is the back_btn view, and its click finishes the activity.
     */
    private ImageButton ruleDialog;

    private ImageView personIcon;

    private ImageView companyIcon;

    private RelativeLayout companyLayout;

    private RelativeLayout personLayout;

    private Button submitButton;

    /**
     * 0 means nothing is chosen, 1 means personal and 2 means company; only the two row listeners
     * change it.
     */
    private int selectedType = 0;

    private AlertDialog confirmDialog;
    private View dialogView;
    private UserConsume consume;

    private AlertDialog ruleDialogView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bind);
        StatusBarHelper.setStatusBar(this,true);
        context = V9TwWalletBindCardActivity.this;
        Intent intent = getIntent();
        consume = (UserConsume) intent.getSerializableExtra("consume");
        initView();
        bindEvents();
        // The rule notice is built and shown on every onCreate, using the rule string as its body.
        dialogs(getString(R.string.wallet_withdraw_rule_content));
    }

    public void initView() {

        ruleDialog = (ImageButton) findViewById(R.id.back_btn);
        personIcon = (ImageView) findViewById(R.id.person_btn);
        companyIcon = (ImageView) findViewById(R.id.compon_btn);
        companyLayout = (RelativeLayout) findViewById(R.id.compon_rel);
        personLayout = (RelativeLayout) findViewById(R.id.person_rel);
        submitButton = (Button) findViewById(R.id.submit_btn);

    }

    public void bindEvents() {
        ruleDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                // The tapped row gets icon_xufon and the other row gets icon_xuf, so exactly one
                // row shows the selected icon.
                personIcon.setBackgroundResource(R.drawable.icon_xufon);
                companyIcon.setBackgroundResource(R.drawable.icon_xuf);
            }
        });

        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                personIcon.setBackgroundResource(R.drawable.icon_xuf);
                companyIcon.setBackgroundResource(R.drawable.icon_xufon);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no row chosen, a toast asks for a selection and no dialog opens.
                if (selectedType != 0) {
                    dialog();
                } else {
                    ToastUtil.showCenterToast(getContext(V9TwWalletBindCardActivity.this), getString(R.string.teacher_withdraw_select_account));
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog with a message that depends on selectedType. The OK handler
     * reads selectedType again when clicked, starts the personal screen (with flag 1) or the
     * company screen, and passes consume to either. It finishes this screen in both cases, while
     * Cancel only closes the dialog and keeps the selection.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (selectedType == 1) {
            builder.setMessage(this.getString(R.string.wallet_withdraw_add_person));
        } else if (selectedType == 2) {
            builder.setMessage(this.getString(R.string.wallet_withdraw_add_componys));
        }
        builder.setTitle(R.string.login_warm_prompt);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (getSelectedType(V9TwWalletBindCardActivity.this) == 1) {
                    Intent intent = new Intent(getContext(V9TwWalletBindCardActivity.this), V9TwWalletAddPersonCardActivity.class);
                    intent.putExtra("flag",1);
                    intent.putExtra("consume", consume);
                    startActivity(intent);
                } else if (getSelectedType(V9TwWalletBindCardActivity.this) == 2) {
                    Intent intent = new Intent(getContext(V9TwWalletBindCardActivity.this), V9TwWalletAddCompanyCardActivity.class);
                    intent.putExtra("consume", consume);
                    startActivity(intent);
                }
                // Finishing here means Back from the add-card screen does not return to this
                // chooser.
                V9TwWalletBindCardActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog = builder.create();
        confirmDialog.show();
    }


    /**
     * Shows the rule notice in the shared v9_common_dialog layout, using the passed text as its
     * body and hiding the "direction" view. The custom view is set after show() has created the
     * dialog's window, and it replaces the standard alert content.
     */
    public void dialogs(String errorMessage) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView text = (TextView) dialogView.findViewById(R.id.intro);
        TextView centent = (TextView) dialogView.findViewById(R.id.direction);
        TextView confirm = (TextView) dialogView.findViewById(R.id.know);
        title.setText(R.string.login_warm_prompt);
        confirm.setVisibility(View.VISIBLE);
        text.setText(errorMessage);
        text.setTextSize(14);
        centent.setVisibility(View.GONE);

        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "know" view is the only way out of the notice that this code sets up.
                ruleDialogView.dismiss();
            }
        });
        ruleDialogView = new AlertDialog.Builder(context, R.style.home_dialog).create();
        ruleDialogView.show();

        ruleDialogView.setContentView(dialogView);
    }

    private static int getSelectedType(V9TwWalletBindCardActivity activity) {
        return activity.selectedType;
    }

    /**
     * Static accessor that returns the stored context for use inside the anonymous listeners.
     */
    private static Context getContext(V9TwWalletBindCardActivity v9TwWalletAddBankActivity) {
        return v9TwWalletAddBankActivity.context;

    }

    @Override protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    @Override
    protected void onDestroy() {
        // The rule dialog is closed if it is still open, so it does not outlive this activity's
        // window.
        if (ruleDialogView != null && ruleDialogView.isShowing()) {
            ruleDialogView.dismiss();
        }
        super.onDestroy();
    }
}
