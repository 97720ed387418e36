/*
 * Shows the "introduce" text passed in the intent, with a back button that closes the screen.
 * onCreate reads the extra, inflates the layout, binds the views and only then sets the text,
 * because introduceText exists only after initView.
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

public class CountReportKeyWordMoreActivity extends Activity {

    private String introduce;
    private TextView introduceText;
    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null here, and TextView.setText(null) shows empty text.
        introduce = getIntent().getStringExtra("introduce");
        setContentView(R.layout.countreport_keyword_more);
        StatusBarHelper.setStatusBar(this,true);
        initView();
        bundleEvent();
        showIntroduce();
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

    private void showIntroduce() {
        introduceText.setText(introduce);
    }

    /**
     * Both views are looked up in the content view, so setContentView must run first.
     */
    private void initView() {
        backButton = (ImageButton) findViewById(R.id.countreport_keyword_more_back_btn);
        introduceText=(TextView)findViewById(R.id.countreport_keyword_more_introduce_tv);
    }

    /**
     * The back button only finishes the activity; no result is returned.
     */
    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
