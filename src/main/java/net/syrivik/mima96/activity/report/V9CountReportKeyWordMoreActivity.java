/*
 * Shows one keyword and its explanation, both passed as the "code" and "introduce" intent extras.
 * onCreate reads them, inflates the layout, finds the back button and two text views, wires the
 * back button and then lets bindText copy the strings in. findViews must run before bundleEvent
 * and bindText, which both use the views it assigns.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * 关键词 的 详情
 */
public class V9CountReportKeyWordMoreActivity extends Activity {

    public String code;
    public String introduce;

    public ImageButton backButton;
    public TextView codeText;
    public TextView introduceText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An extra that is absent comes back as null, and TextView.setText shows null as empty
        // text.
        code = this.getIntent().getStringExtra("code");
        introduce = this.getIntent().getStringExtra("introduce");

        setContentView(R.layout.v9_countreport_keyword_more);
        this.findViews();
        this.bundleEvent();
        this.bindText();

        this.initSystemBar();
    }


    public final void findViews() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        codeText = (TextView) this.findViewById(R.id.code_tv);
        introduceText = (TextView) this.findViewById(R.id.introduce_tv);
    }


    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    public final void bindText() {
        codeText.setText(code);
        introduceText.setText(introduce);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session follows onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
