/*
 * Shows a registration success screen and, as soon as it is created, opens a modal dialog whose
 * own button closes it. The submit button opens V10UserTag4Activity and finishes this screen
 * unless loading is true; the back button only finishes. getResources pins the font scale to 1 so
 * text ignores the system font size. onDestroyActivity dismisses the dialog if it is still up.
 */
package net.syrivik.mima96.activity.uc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.ObservableScrollView;

public class V10UserTagSuccessActivity extends BaseActivity {
    public ImageButton backButton;//返回按钮
    public TextView submitButton;//提交
    public ProgressBar progressBar;//进度条
    /**
     * Checked by the submit button; while true, a tap only shows a wait toast.
     */
    public boolean loading = false;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public View dialogView;
    public List<UserTagType> tagTypes = new ArrayList<>();
    public Context context;
    public ObservableScrollView scrollView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        this.context = V10UserTagSuccessActivity.this;
        initData(); // 初始化活动的数据
        initView();  //初始化UI
        bindEvents();// 触发事件绑定

        initSystemBar();
        // Called last in onCreate, so the dialog opens each time the activity is created.
        dialogs();
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_user_reg_success;
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroyActivity() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if(alertDialog!=null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    // 固定字体缩放比例，不跟随系统字体大小
    @Override
    public Resources getResources(){
        Resources res = super.getResources();
        if (res != null) {
            Configuration configuration = res.getConfiguration();
            if (configuration != null) {
                // Updates the configuration only when the scale differs; for example, a system
                // scale of 1.3 is reset to 1.0 here and text is laid out at its normal size.
                if(configuration.fontScale!=1.f){
                    configuration.fontScale=1.f;
                    res.updateConfiguration(configuration, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * 初始化
     */
    private void initView() {
        backButton = findViewById(R.id.back_btn);
        progressBar = findViewById(R.id.progressBar);
        submitButton = findViewById(R.id.submit_btn);

    }



    private void initData() {



    }


    /**
     * 事件绑定
     */
    private void bindEvents() {
        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提交标签集合
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(loading){
                    // 提交中...
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Finishing after the start means Back from V10UserTag4Activity does not return to
                // this screen.
                Intent k = new Intent(context,V10UserTag4Activity.class);
                startActivity(k);
                finish();

            }

        });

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


    public void showDialg(){
        // Created on first use and reused; the message is set again on each call.
        if(progressDialog==null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.input_submiting));
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }




    public void dialogs(){
        // Returns early so repeated calls do not stack a second dialog on one that is showing.
        if(alertDialog!=null && alertDialog.isShowing())
            return;
        dialogView = LayoutInflater.from(context).inflate(R.layout.v10_user_reg_success_dialog, null);
        TextView submit = dialogView.findViewById(R.id.submit_btn);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // setContentView is called after show so the inflated layout replaces the dialog's default
        // content once its window exists.
        alertDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
        Log.e("app", getClass().getSimpleName()+ "------initSystemBar");
    }


}
