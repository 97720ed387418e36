/*
 * Shows an hour wheel (00 to 23) and a minute wheel (00 or 30) so that OpenRoadActivity can pick a
 * time as HH:mm. Every wheel change broadcasts the composed text so the caller's label follows the
 * selection, with refresh_date_hour for index 0 and refresh_date_min for index 1. Confirming sends
 * the same text back with the index as the result code and closes; cancelling closes with no
 * result.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.common.ResultInfo;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

public class OpenRoadDialogActivity extends Activity {
    public TextView sureButton;
    public TextView cancelButton;
    public TextView titleView;
    public WheelView hour_wh;
    public WheelView min_wh;
    public Context cxt;
    public List<ResultInfo> items = new ArrayList<ResultInfo>();
    public String title;
    public int pickerIndex;
    public String selectedTime;
    public List<ResultInfo> minItems = new ArrayList<ResultInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.open_road_dialog);
        // Fills the width and sizes the height to the content, so the picker appears as a panel
        // rather than a full screen.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        cxt = this;
        title = this.getIntent().getStringExtra("title");
        // With no index extra this stays -1: no broadcasts are sent, and the confirm result code
        // -1 is ignored by OpenRoadActivity, which only handles 0 and 1.
        pickerIndex = this.getIntent().getIntExtra("index", -1);

        hour_wh = (WheelView) findViewById(R.id.hour_wh);
        min_wh = (WheelView) findViewById(R.id.min_wh);

        cancelButton = (TextView) findViewById(R.id.cancel);
        titleView = (TextView) findViewById(R.id.title);
        sureButton = (TextView) findViewById(R.id.sure);

        titleView.setText(title);

        // 时间
        this.populateItems();
        // Both wheels read the lists filled by populateItems just above, so that call must come
        // before setItems.
        hour_wh.setOffset(1);
        hour_wh.setItems(items);
        // Index 12 of items is the entry "12", so the hour wheel is asked to start at noon; the
        // minute wheel is asked to start at index 0, "00".
        hour_wh.setSeletion(12);
        hour_wh.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, ResultInfo item) {
                // The other wheel's current item supplies the other half, e.g. hour "09" with
                // minute "30" gives "09:30".
                selectedTime = item.message
                        + ":"
                        + min_wh.getSeletedItem().message;
                // The index picks the action: 0 targets the caller's start label and 1 its end
                // label; labels updated this way stay changed even if the picker is then
                // cancelled.
                if (pickerIndex == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result",
                            selectedTime);
                    intent.setAction("refresh_date_hour");
                    OpenRoadDialogActivity.this.sendBroadcast(intent);
                } else if (pickerIndex == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result",
                            selectedTime);
                    intent.setAction("refresh_date_min");
                    OpenRoadDialogActivity.this.sendBroadcast(intent);
                }
            }
        });

        min_wh.setOffset(1);
        min_wh.setItems(minItems);
        min_wh.setSeletion(0);
        min_wh.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, ResultInfo item) {
                selectedTime = hour_wh.getSeletedItem().message
                        + ":"
                        + item.message;
                if (pickerIndex == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result",
                            selectedTime);
                    intent.setAction("refresh_date_hour");
                    OpenRoadDialogActivity.this.sendBroadcast(intent);
                } else if (pickerIndex == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result",
                            selectedTime);
                    intent.setAction("refresh_date_min");
                    OpenRoadDialogActivity.this.sendBroadcast(intent);
                }
            }
        });

        // 取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 确认
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTime = hour_wh.getSeletedItem().message
                        + ":"
                        + min_wh.getSeletedItem().message;
                Intent intent = new Intent();
                intent.putExtra("result",
                        selectedTime);
                // The index doubles as the result code, which OpenRoadActivity.onActivityResult
                // maps to time2 or time3.
                setResult(pickerIndex, intent);
                finish();
            }
        });
    }

    /**
     * Each call appends to items and minItems, so it must run once per activity; each hour gets
     * code i and a two-digit message, so 7 becomes "07".
     */
    public final void populateItems() {


        for (int i = 0; i < 24; i++) {
            ResultInfo item = new ResultInfo();
            item.code = i;
            if (i < 10) {
                item.message = "0" + i;
            } else {
                item.message = "" + i;
            }
            item.count = 0;
            items.add(item);
        }
        // minutes
        ResultInfo minItem1 = new ResultInfo();
        // Only two minute choices exist, so every picked time falls on the hour or the half hour.
        minItem1.code = 0;
        minItem1.message = "00";
        minItem1.count = 1;
        minItems.add(minItem1);

        ResultInfo minItem2 = new ResultInfo();
        minItem2.code = 1;
        minItem2.message = "30";
        minItem2.count = 1;
        minItems.add(minItem2);
    }
}
