/*
 * Shows two rows of number badges taken from the intent. The "inbornnumber" strings fill one
 * layout and the "lacknumber" strings fill another, each with its own background shape. onCreate
 * reads both lists before inflating the layout. initView then binds the layouts and builds one
 * Button per string, and budleEvent wires the back button. Countly session tracking follows
 * onStart and onStop.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import util.StatusBarHelper;

import java.util.ArrayList;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class CountReportInbornNumberMoreActivity extends Activity {

    private ImageButton backButton;
    private LinearLayout bornLayout;
    private LinearLayout lackLayout;
    /**
     * These initial lists are replaced in onCreate. getStringArrayListExtra returns null for a
     * missing key, and addNumberButtons calls size() on both lists, so both extras must be
     * present.
     */
    private ArrayList<String> bornNumbers = new ArrayList<String>();
    private ArrayList<String> lackNumbers = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView; initView depends on both lists already being set.
        bornNumbers = getIntent().getStringArrayListExtra("inbornnumber");
        lackNumbers = getIntent().getStringArrayListExtra("lacknumber");
        setContentView(R.layout.countreport_inbornnumber_more);
        StatusBarHelper.setStatusBar(this,true);
        initView();
        budleEvent();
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

    public void budleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.countreport_inbornnumber_more_back_btn);
        bornLayout=(LinearLayout)findViewById(R.id.countreport_inbornnumber_more_ll);
        lackLayout=(LinearLayout)findViewById(R.id.countreport_lacknumber_more_ll);
        addNumberButtons();
    }
    private void addNumberButtons() {
        // One LayoutParams instance is shared by every badge; setMargins takes pixels, giving 5 px
        // on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        for (int i = 0; i < bornNumbers.size(); i++) {
            Button button = new Button(this);
            button.setText(bornNumbers.get(i));
            // Born badges get ids 0 to n-1 in list order; lack badges are given no id.
            button.setId(i);
            // setWidth and setHeight take pixels, while setTextSize(16) is in scaled pixels.
            button.setWidth(30);
            button.setHeight(30);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16);
            button.setBackgroundResource(R.drawable.inbornnumber_shape);
            button.setLayoutParams(layoutParams);
            bornLayout.addView(button);
        }
        // Lack numbers are built the same way as born numbers, but with the lacknumber_shape
        // background.
        for (int i = 0; i < lackNumbers.size(); i++) {
            Button button = new Button(this);
            button.setText(lackNumbers.get(i));
            button.setWidth(30);
            button.setHeight(30);
            button.setTextColor(Color.WHITE);
            button.setTextSize(16);
            button.setBackgroundResource(R.drawable.lacknumber_shape);
            button.setLayoutParams(layoutParams);
            lackLayout.addView(button);
        }
    }
}
