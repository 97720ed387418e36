/*
 * Lets the user pick a personal or company account type before adding a bank card, and first shows
 * a rules notice. Tapping a row sets selectedType to 1 or 2 and swaps the two check icons. Submit
 * checks that a type is chosen and opens a confirm dialog with the matching message. Its OK button
 * starts the personal or company card form, passing on the "consume" extra this screen received,
 * and then finishes. onDestroy dismisses the notice dialog if it is still showing.
 */
package net.syrivik.mima96.activity.wallet;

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

/**
 * 账户绑定页
 */

public class V9WalletBindCardActivity extends Activity {
    public ImageButton backButton;//返回按钮
    public RelativeLayout personLayout;//个人绑定
    public ImageView personIcon;//个人选中
    public RelativeLayout companyLayout;//企业绑定
    public ImageView companyIcon;//企业选中
    public Context context;
    /**
     * 0 means nothing chosen, 1 means personal and 2 means company, and only the two row listeners
     * set it.
     */
    public int selectedType = 0;
    public Button submitButton;
    public AlertDialog confirmDialog; //提示框
    public  AlertDialog noticeDialog;
    public View dialogView;//弹窗
    /**
     * Taken from the starting intent and handed unchanged to whichever card form is opened. It is
     * null if the extra was absent.
     */
    public UserConsume consume;

    /**
     * 绑定事件
     */
    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {// 点击返回上一页事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        personLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = 1;
                // The icon_xufon drawable marks the chosen row and icon_xuf the other, so the two
                // icons always show the opposite states.
                personIcon.setBackgroundResource(R.drawable.icon_xufon);
                companyIcon.setBackgroundResource(R.drawable.icon_xuf);
            }
        });

        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedType = 2;
                personIcon.setBackgroundResource(R.drawable.icon_xuf);
                companyIcon.setBackgroundResource(R.drawable.icon_xufon);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no type chosen a centred toast asks for one, and no dialog opens.
                if(selectedType != 0){// 选择了账户类型
                    dialog();
                }else{
                    ToastUtil.showCenterToast(getContext(V9WalletBindCardActivity.this),getString(R.string.teacher_withdraw_select_account));
                }
            }
        });
    }

    /**
     * 提示信息
     */

    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message depends on the type, and submit guarantees the type is 1 or 2 here.
        if(selectedType == 1){
            builder.setMessage(getString(R.string.wallet_withdraw_add_person));
        }else if(selectedType == 2){
            builder.setMessage(getString(R.string.wallet_withdraw_add_componys));
        }
        builder.setTitle(R.string.login_warm_prompt);
        // 设置确定按钮
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The type is read again when OK is pressed. Only the personal form also
                        // gets flag 1, the same extra the bank list sends.
                        if(getSelectedType(V9WalletBindCardActivity.this) == 1){// 个人银行卡
                            Intent intent = new Intent(getContext(V9WalletBindCardActivity.this),V9WalletAddPersonCardActivity.class);
                            intent.putExtra("flag",1);
                            intent.putExtra("consume",getConsume(V9WalletBindCardActivity.this));
                            startActivity(intent);
                        }else if(getSelectedType(V9WalletBindCardActivity.this) == 2){// 企业银行卡
                            Intent intent = new Intent(getContext(V9WalletBindCardActivity.this),V9WalletAddCompanyCardActivity.class);
                            intent.putExtra("consume",getConsume(V9WalletBindCardActivity.this));
                            startActivity(intent);
                        }
                        // Finishing after starting the form means pressing back from the form
                        // skips this screen.
                        finish();
                    }
                });

        // 设置取消按钮
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * 规则弹窗
     */
    public void dialogs(String contents) {
        // The custom layout is inflated with no parent and reused for this notice, with the
        // direction text hidden and the confirm text shown.
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title =(TextView) dialogView.findViewById(R.id.title);
        TextView reminder = (TextView) dialogView.findViewById(R.id.intro);
        TextView knowTextView = (TextView) dialogView.findViewById(R.id.direction);
        TextView sureTv = (TextView) dialogView.findViewById(R.id.know);
        title.setText(R.string.login_warm_prompt);
        sureTv.setVisibility(View.VISIBLE);
        reminder.setText(contents);
        reminder.setTextSize(14);
        knowTextView.setVisibility(View.GONE);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the getter to dismiss the dialog stored in noticeDialog by the code
                // below.
                getNoticeDialog(V9WalletBindCardActivity.this).dismiss();
            }
        });

        noticeDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        noticeDialog.show();
        // setContentView is called after show so the custom view replaces the content AlertDialog
        // installs when it is first shown.
        noticeDialog.setContentView(dialogView);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        personIcon = (ImageView) findViewById(R.id.person_btn);
        companyIcon = (ImageView) findViewById(R.id.compon_btn);
        companyLayout = (RelativeLayout) findViewById(R.id.compon_rel);
        personLayout = (RelativeLayout) findViewById(R.id.person_rel);
        submitButton = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bind);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // The cast expects a serialized UserConsume under "consume".
        consume = (UserConsume) getIntent().getSerializableExtra("consume");
        initView();
        bindEvents();
        // The rules notice opens every time the screen is created, after the views and listeners
        // are ready.
        dialogs(getString(R.string.wallet_withdraw_rule_content));
   }

    //////////////////////获取//////////////////////////
    public static Context getContext(V9WalletBindCardActivity activity) {
        // These static accessors return the given activity's fields and are used by the dialog and
        // click callbacks.
        return activity.context;
    }
    public static int getSelectedType(V9WalletBindCardActivity activity) {
        return activity.selectedType;
    }
    public static void setSelectedType(V9WalletBindCardActivity activity,int selectedType) {
        activity.selectedType = selectedType;
    }
    public static ImageView getPersonIcon(V9WalletBindCardActivity activity) {
        return activity.personIcon;
    }
    public static ImageView getCompanyIcon(V9WalletBindCardActivity activity) {
        return activity.companyIcon;
    }
    public static AlertDialog getNoticeDialog(V9WalletBindCardActivity activity) {
        return activity.noticeDialog;
    }
    public static UserConsume getConsume(V9WalletBindCardActivity activity) {
        return activity.consume;
    }


    ////////////////////////////////统计////////////////////////////////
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
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        super.onDestroy();
    }
}
