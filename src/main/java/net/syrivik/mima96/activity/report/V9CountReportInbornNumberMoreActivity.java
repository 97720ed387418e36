/*
 * Renders two groups of round number badges from string lists passed in the intent under
 * "inbornnumber" and "lacknumber". onCreate reads both lists before inflating the layout. initView
 * finds the two containers and then calls addNumberButtons, which adds one styled Button per
 * entry. The back button only closes the screen.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import util.StatusBarHelper;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * Inborn number more
 */
public class V9CountReportInbornNumberMoreActivity extends Activity {

    public ArrayList<String> inbornNumbers = new ArrayList<>();
    public ArrayList<String> lackNumbers = new ArrayList<>();

    public ImageButton backButton;

    public LinearLayout inbornContainer;
    public LinearLayout lackContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inbornNumbers = this.getIntent().getStringArrayListExtra("inbornnumber");
        lackNumbers = this.getIntent().getStringArrayListExtra("lacknumber");

        setContentView(R.layout.v9_countreport_inbornnumber_more);
        this.initView();
        this.budleEvent();
        this.initSystemBar();
    }

    public void initView() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        inbornContainer = (LinearLayout) this.findViewById(R.id.countreport_inbornnumber_more_ll);
        lackContainer = (LinearLayout) this.findViewById(R.id.countreport_lacknumber_more_ll);


        // Called only after both containers are found, since it adds views to them.
        addNumberButtons();
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    public final void addNumberButtons() {
        // One LayoutParams instance is shared by all buttons, so they all get the same
        // wrap-content size and margins. setMargins takes pixels: left 5, top 20, right 20, bottom
        // 20.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 20, 20, 20); // 设置按钮之间的边距
        for (int i = 0; i < inbornNumbers.size(); i++) {
            Button button = new Button(this);
            button.setBackgroundResource(R.mipmap.famous_inbornumber_round);
            button.setText(inbornNumbers.get(i));
            // Only inborn buttons get ids, numbered 0 up to size minus one. Lack buttons keep the
            // default id.
            button.setId(i);
            button.setTextColor(Color.WHITE);
            // Text size 14 is in sp; the padding of 5 on each side is in pixels.
            button.setTextSize(14);
            button.setGravity(Gravity.CENTER);
            button.setPadding(5, 5, 5, 5);
            button.setLayoutParams(params);

            inbornContainer.addView(button);
        }
        for (int i = 0; i < lackNumbers.size(); i++) {
            Button button = new Button(this);
            // Lack numbers use the same styling as the inborn badges but a different round
            // background.
            button.setBackgroundResource(R.mipmap.famous_lacknumber_round);
            button.setText(lackNumbers.get(i));
            button.setTextColor(Color.WHITE);
            button.setTextSize(14);
            button.setPadding(5, 5, 5, 5);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);

            lackContainer.addView(button);
        }
    }


    public void budleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

}
