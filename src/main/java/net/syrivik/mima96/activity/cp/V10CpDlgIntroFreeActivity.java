/*
 * Shows an intro screen for a free test. The submit button opens a fixed free test page in the
 * in-app web view, and the back button closes the screen. There is no network call and no payment
 * state; the only input is an optional "title" extra shown in the header.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.apache.commons.lang.StringUtils;

/**
 * Unlike the paid intro screens, this one keeps no paid flag and no dialog.
 */
public class V10CpDlgIntroFreeActivity extends Activity {
    public String pageTitle;
    public Context context = this;
    public ImageButton backButton;
    public Button submitButton;
    public TextView titleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_dlg_free);

        StatusBarHelper.setStatusBar(this, true);
        // Shown in the header only when non-blank. Unlike on the paid screens, it is not passed on
        // to the web view.
        pageTitle = getIntent().getStringExtra("title");
        bindViews();
        bindListeners();
    }

    // 绑定视图
    public final void bindViews(){
        backButton = findViewById(R.id.back_btn);
        submitButton  = findViewById(R.id.submit_btn);
        titleView = findViewById(R.id.txtAppTitle);

        if(StringUtils.isNotBlank(pageTitle)) {
            titleView.setText(pageTitle);
        }
    }

    // 绑定监听
    public final void bindListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开免费页
                openFreePage();
            }
        });
    }

    // 打开免费页
    public final void openFreePage() {
        String url = "https://dreamlifeassessment.com/free";
        // The intent carries only "url" and no "title" extra, so the web view screen receives no
        // title from here.
        Intent intent = new Intent(context, V9TravelWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each visible period of this screen opens a Countly session, and the matching onStop call
        // closes it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
