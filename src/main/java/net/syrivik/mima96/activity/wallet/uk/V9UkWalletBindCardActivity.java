/*
 * Asks the user whether to add a personal or a company card for withdrawal, then opens the
 * matching form. On creation it reads the UserConsume passed in as "consume", looks up the views,
 * binds the clicks and at once shows a rules tip dialog. Tapping a row sets selectedType and swaps
 * the two choice icons. Submit needs a choice first and opens a confirm dialog whose OK starts the
 * chosen form with the consume object and closes this screen.
 */
package net.syrivik.mima96.activity.wallet.uk;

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

public class V9UkWalletBindCardActivity extends Activity {
    public ImageButton backButton;
    public ImageView personSelectView,
            companySelectView;
    public RelativeLayout
            companyLayout, personLayout;
    public Button submitButton;
    public AlertDialog confirmDialog, tipDialog;
    //    0:无选择，1：个人，2：公司
    public int selectedType = 0;
    public View dialogView;
    /**
     * Passed on unchanged to whichever card form is opened; it is null when the caller sent no
     * "consume" extra.
     */
    public UserConsume consume;
    public Context context;

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each row gives itself the filled icon and the other row the empty one, so after the
        // first tap exactly one choice is marked.
        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                personSelectView.setBackgroundResource(R.drawable.icon_xufon);
                companySelectView.setBackgroundResource(R.drawable.icon_xuf);
            }
        });
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;


                personSelectView.setBackgroundResource(R.drawable.icon_xuf);
                companySelectView.setBackgroundResource(R.drawable.icon_xufon);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 means nothing is chosen yet, so the confirm dialog opens only after a row has
                // been tapped.
                if (selectedType != 0)
                    dialog();
                else
                    ToastUtil.showCenterToast(getActivityContext(V9UkWalletBindCardActivity.this), getString(R.string.teacher_withdraw_select_account));

            }
        });

    }

    public static Context getActivityContext(V9UkWalletBindCardActivity me) {
        return me.context;
    }

    /**
     * Builds a new confirm dialog on each submit, with the message for type 1 or 2. OK launches
     * the form and then finishes this screen, so going back from the form skips this chooser,
     * while Cancel only dismisses.
     */
    public void dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if (selectedType == 1)
            dialog.setMessage(getString(R.string.wallet_withdraw_add_person));
        else if (selectedType == 2)
            dialog.setMessage(getString(R.string.wallet_withdraw_add_componys));
        dialog.setTitle(R.string.login_warm_prompt);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (selectedType == 1) {
                    Intent intent = new Intent(V9UkWalletBindCardActivity.this.context, V9UkWalletAddPersonCardActivity.class);
                    // flag 1 goes only to the personal form, which is the same value the bank list
                    // sends.
                    intent.putExtra("flag", 1);
                    intent.putExtra("consume", consume);
                    startActivity(intent);
                } else if (selectedType == 2) {
                    Intent intent = new Intent(V9UkWalletBindCardActivity.this.context, V9UkWalletAddCompanyCardActivity.class);
                    intent.putExtra("consume", consume);
                    startActivity(intent);
                }

                finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        confirmDialog = dialog.create();
        confirmDialog.show();

    }

    /**
     * Shows msg in the shared custom dialog layout, with the warm-prompt title, the direction text
     * hidden and the know button set to close the dialog.
     */
    public void dialogs(String msg) {
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.v9_common_dialog, null);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView content = (TextView) dialogView.findViewById(R.id.direction);
        TextView sure = (TextView) dialogView.findViewById(R.id.know);
        title.setText(R.string.login_warm_prompt);
        sure.setVisibility(View.VISIBLE);
        intro.setText(msg);
        intro.setTextSize(14);
        content.setVisibility(View.GONE);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getTipDialog(V9UkWalletBindCardActivity.this).dismiss();

            }

        });


        // 创建自定义样式的Dialog
        tipDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        // setContentView has to follow show, because AlertDialog installs its own content when it
        // is first shown and would replace a layout set earlier.
        tipDialog.show();
        tipDialog.setContentView(dialogView);
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static AlertDialog getTipDialog(V9UkWalletBindCardActivity v9UkWalletBindCardActivity) {
        return v9UkWalletBindCardActivity.tipDialog;
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        personSelectView = (ImageView) findViewById(R.id.person_btn);
        companySelectView = (ImageView) findViewById(R.id.compon_btn);
        companyLayout = (RelativeLayout) findViewById(R.id.compon_rel);
        personLayout = (RelativeLayout) findViewById(R.id.person_rel);

        submitButton = (Button) findViewById(R.id.submit_btn);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_wallet_bind);
        // 设置状态栏
        StatusBarHelper.setStatusBar(V9UkWalletBindCardActivity.this, true);
        this.context = this;
        this.consume = (UserConsume) getIntent().getSerializableExtra("consume");
        this.initView();
        bindEvents();
        // The rules tip opens on every creation, including recreation after a configuration
        // change.
        this.dialogs(getString(R.string.wallet_withdraw_rule_content));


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


    /**
     * 提供了一个静态方法供外部调用
     */
    public static int getSelectedType(V9UkWalletBindCardActivity me) {
        return me.selectedType;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static void setSelectedType(V9UkWalletBindCardActivity me, int type) {
        // Accepts any int, though only 1 and 2 lead to a form in dialog.
        me.selectedType = type;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static UserConsume getConsume(V9UkWalletBindCardActivity me) {
        return me.consume;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static ImageView getPersonSelectView(V9UkWalletBindCardActivity me) {
        return me.personSelectView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static ImageView getCompanySelectView(V9UkWalletBindCardActivity me) {
        return me.companySelectView;
    }
    @Override
    public void onDestroy() {
        // Dismissing the still-open tip before super.onDestroy stops the dialog window from
        // outliving the activity.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        super.onDestroy();
    }
}
