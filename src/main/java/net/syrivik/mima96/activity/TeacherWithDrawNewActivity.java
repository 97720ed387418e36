/*
 * Sets up the newer withdrawal screen. It loads the layout, looks up the balance, amount and list
 * views, and wires the back button to close the screen. No data is requested or bound to these
 * views.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;

/**
 * 新版提现界面
 */
public class TeacherWithDrawNewActivity extends Activity {

    public ImageButton backButton;
    public ListView listView;

    public ProgressBar progressBar;//提示进度条
    public TextView hintText;//提示文字
    public TextView useMoney;
    public TextView useInfo;
    public TextView withdrawText;
    public TextView inputMoney;
    public TextView outputMoney;

    public TextView extraLabel;
    public TextView extraValue;

    public Context context;


    /**
     * Only the back button gets a listener, and it closes the activity.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Looks up the views by id. The field names follow those ids, and no view is filled with
     * content here.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        useMoney = (TextView) findViewById(R.id.use_money);
        useInfo = (TextView) findViewById(R.id.use_info);
        withdrawText = (TextView) findViewById(R.id.withdraw);
        inputMoney = (TextView)findViewById(R.id.input_money);
        outputMoney = (TextView) findViewById(R.id.output_money);
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hintText = (TextView) findViewById(R.id.hint);




    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, because findViewById searches the layout that
        // is set here.
        setContentView(R.layout.teacher_withdraw_new_activity);

        context = this;
        testData.add("a");
        testData.add("a");
        testData.add("a");

        // initView runs before bindEvents, since bindEvents uses backButton.
        initView();
        bindEvents();
    }

    public List<String> testData = new ArrayList<>();//测试数据

}
