/*
 * Shows a single income or expense record passed in by the caller as the "bean" extra. initView
 * fills the creation time, the type and the amount straight from the record, and Back closes the
 * screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserConsumeRecord;

/**
 * 收支明细界面
 */
public class TeacherInOutDetailActivity extends Activity {

	public ImageButton backButton;
	public UserConsumeRecord record;
	public TextView sourceText, inoutNumberText, typeText, timeText, moneyText, introText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_inout_detail_activity);
		// The record must be present, because initView reads it at once and a missing extra would
		// fail there.
		record = (UserConsumeRecord) getIntent().getSerializableExtra("bean");
		initView();
		bindEvents();
	}

	/*********************************************************************
	 * 事件处理
	 *********************************************************************/
	public void bindEvents() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		sourceText = (TextView) findViewById(R.id.source);
		inoutNumberText = (TextView) findViewById(R.id.inout_number);
		typeText = (TextView) findViewById(R.id.type);
		timeText = (TextView) findViewById(R.id.time);
		moneyText = (TextView) findViewById(R.id.money);
		introText = (TextView) findViewById(R.id.introduce);

		// The time is shown as yyyy-MM-dd HH:mm:ss in GMT+08:00, whatever the device's time zone.
		timeText.setText(getDateToString(record.getCreatedAt()));

		// "addition" shows income and "subtract" shows expense. Any other value leaves the
		// layout's own text in typeText.
		if ("addition".equals(record.getRecordCalc())) {
			typeText.setText("收入");
		} else if ("subtract".equals(record.getRecordCalc())) {
			typeText.setText("支出");
		}
		// getAfterCost must not be null, since its toString result becomes the displayed amount.
		moneyText.setText(record.getAfterCost().toString());
	}

	/**
	 * 日期转字符串
	 */
	public static String getDateToString(Date date) {
		// A new formatter is made on each call; SimpleDateFormat instances are not thread-safe, so
		// sharing one across threads would need locking.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(date);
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
