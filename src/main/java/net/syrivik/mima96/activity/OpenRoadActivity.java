/*
 * Lets the user pick a start and end time for the current day in GMT+08:00 and submit them as an
 * open period. Two rows launch OpenRoadDialogActivity with index 0 or 1. That picker updates time2
 * or time3 live through broadcasts caught by mBroadcastReceiver, and its confirmed result is
 * applied in onActivityResult. The bind button runs checkTimes, which calls submitForm only when
 * the start is not before now and the end is after the start. The server's message then appears in
 * a dialog, which on success broadcasts refresh_open_list and closes the screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class OpenRoadActivity extends Activity {
	public ImageButton backButton;
	public TextView bindButton;
	public Context cxt;
	public TextView time1;
	public TextView time2;
	public TextView time3;
	public View dialogView;
	public RelativeLayout rl_start;
	public RelativeLayout rl_end;
	public AlertDialog dialog;

	/**
	 * Live preview from the picker: refresh_date_hour carries the start-time text for time2 and
	 * refresh_date_min the end-time text for time3, each as HH:mm such as "09:30".
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String result = intent
					.getStringExtra("result");
			if (action.equals("refresh_date_hour")) {
				time2.setText(result);
			} else if (action.equals("refresh_date_min")) {
				time3.setText(result);
			}
		}
	};

	/**
	 * Shows the message text in a one-button dialog; success decides whether the button also
	 * broadcasts refresh_open_list and finishes the activity, or only dismisses the dialog.
	 */
	public void dialogs(String txt, final boolean success) {
		dialogView = LayoutInflater.from(cxt).inflate(
				R.layout.bind_phone_warning_dialog, null);
		TextView btn = (TextView) dialogView
				.findViewById(R.id.sure);
		TextView txt1 = (TextView) dialogView
				.findViewById(R.id.title1);
		txt1.setText(txt);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(success){
					Intent intent = new Intent();
					intent.setAction("refresh_open_list");
					sendBroadcast(intent);
					dialog.dismiss();
					finish();
				}else{
					dialog.dismiss();
				}
			}
		});

		// The dialog field is assigned before the button can be pressed, so the listener above can
		// dismiss it.
		dialog = new AlertDialog.Builder(cxt, R.style.home_dialog)
				.create();

		dialog.show();
		// The inflated layout is set after show(), so it replaces the dialog's default content.
		dialog.setContentView(dialogView);
	}

	public final void setListeners() {
		// 返回
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rl_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						cxt,
						OpenRoadDialogActivity.class);
				// index tells the picker which label it serves and comes back as its result code;
				// the request code matches it, but onActivityResult does not read the request
				// code.
				intent.putExtra("index", 0);
				intent.putExtra("title", "开始时间");
				startActivityForResult(intent, 0);
			}
		});

		rl_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						cxt,
						OpenRoadDialogActivity.class);
				intent.putExtra("index", 1);
				intent.putExtra("title", "结束时间");
				startActivityForResult(intent, 1);
			}
		});
		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkTimes();
			}
		});

	}

	/**
	 * Compares the two chosen times with the current time of day in GMT+08:00, hour first and
	 * minute on a tie; seconds are dropped, so a start in the current minute is accepted.
	 */
	public final void checkTimes() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String nowText = sdf.format(d);
		int nowHour;
		String time2Str;
		int time2Hour;
		int time2Min;
		int time3Hour;
		int time3Min;
		int nowMin;
		// Offsets 11-13 and 14-16 of the yyyy-MM-dd HH:mm:ss text are the hour and minute, e.g. 14
		// and 20 for 14:20:59.
		nowHour = Integer.parseInt(nowText.substring(11, 13));
		nowMin = Integer.parseInt(nowText.substring(14, 16));

		time2Str = time2.getText().toString().trim();
		// Both labels must hold hour:minute text with a colon, as the picker produces; the digits
		// on each side of the first colon are parsed.
		int time2Colon = time2Str.indexOf(":");
		time2Hour = Integer.parseInt(time2Str.substring(0, time2Colon));
		time2Min = Integer
				.parseInt(time2Str.substring(time2Colon + 1));

		String time3Str = time3.getText().toString().trim();
		int time3Colon = time3Str.indexOf(":");
		time3Hour = Integer.parseInt(time3Str.substring(0, time3Colon));
		time3Min = Integer
				.parseInt(time3Str.substring(time3Colon + 1));

		// 判断起始时间是否大于当前时间
		if (time2Hour < nowHour) {
			Toast.makeText(cxt, "开启时间必须大于当前时间", Toast.LENGTH_SHORT).show();
			return;
		} else if (time2Hour == nowHour) {
			// Equal hours fall through to the minute test: with now at 14:20, a start of 14:20
			// passes and 14:10 is rejected.
			if (time2Min < nowMin) {
				Toast.makeText(cxt, "开启时间必须大于当前时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// Once the start is valid, the end must be strictly later: for a start of 14:30, an
			// end of 14:30 is rejected and 15:00 submits.
			if (time3Hour < time2Hour) {
				Toast.makeText(cxt, "结束时间必须大于开启时间", Toast.LENGTH_SHORT).show();
				return;
			} else if (time3Hour == time2Hour) {
				if (time3Min <= time2Min) {
					Toast.makeText(cxt, "结束时间必须大于开启时间", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					submitForm();
				}
			} else {
				submitForm();
			}
		} else {
			// A start in a later hour needs no minute test against now; the end rule is the same
			// as in the equal-hour branch.
			if (time3Hour < time2Hour) {
				Toast.makeText(cxt, "结束时间必须大于开启时间", Toast.LENGTH_SHORT).show();
				return;
			} else if (time3Hour == time2Hour) {
				if (time3Min <= time2Min) {
					Toast.makeText(cxt, "结束时间必须大于开启时间", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					submitForm();
				}
			} else {
				submitForm();
			}
		}
	}

	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		time1 = (TextView) findViewById(R.id.time1);
		// The day label is fixed to today in GMT+08:00 as yyyy-MM-dd, and submitForm prefixes both
		// times with it, so the submitted period stays within that one day.
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String today = sdf.format(d);

		time1.setText(today);

		rl_start = (RelativeLayout) findViewById(R.id.relativeLayout_start);
		rl_end = (RelativeLayout) findViewById(R.id.relativeLayout_end);

		// 开始时间
		time2 = (TextView) findViewById(R.id.time2);
		// 结束时间
		time3 = (TextView) findViewById(R.id.time3);
		bindButton = (TextView) findViewById(R.id.bind);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码即选择器序号：0 为开始时间，1 为结束时间
		if (resultCode == 0) {
			// A cancelled picker returns result code 0, which is RESULT_CANCELED, with no intent,
			// so the null check keeps that case from touching time2.
			if (data != null) {
				time2.setText(data.getStringExtra("result"));
			}
		} else if (resultCode == 1 && data != null) {
			time3.setText(data.getStringExtra("result"));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.open_edit);
		cxt = this;
		// The receiver reads time2 and time3, which initViews binds right after registration;
		// onDestroy unregisters it to match this call.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_date_hour");
		intentFilter.addAction("refresh_date_min");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, intentFilter,
				Context.RECEIVER_NOT_EXPORTED);

		this.initViews();
		this.setListeners();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mBroadcastReceiver);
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


	/**
	 * Posts uid, the day as happenDate, and beginTime and endTime as the day label plus a space
	 * plus the HH:mm text, e.g. the day followed by " 09:30"; the uid is also appended to the URL
	 * path.
	 */
	public void submitForm(){
		String url = "https://api.service.example/apiv3/app/a2i/em/vip999/open/" + CrashApplication.getInstance().getUid() + "";
		url = UrlBuilder.appendAppParams(url);

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", CrashApplication.getInstance().getUid() + "");
		paramsMap.put("happenDate", time1.getText().toString());
		paramsMap.put("beginTime", time1.getText().toString() + " " + time2.getText().toString());
		paramsMap.put("endTime", time1.getText().toString() + " " + time3.getText().toString());

		AuthRequest authRequest = new AuthRequest(cxt, Request.Method.POST, url, "vip999_open", paramsMap, "", false){
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(cxt, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Both outcomes show the server message, and only code 0 makes the dialog
					// close the screen; a reply without code or message is only logged.
					if (json.getInt("code") == 0) {
						OpenRoadActivity.this.dialogs(json.getString("message"), true);

					} else {
						OpenRoadActivity.this.dialogs(json.getString("message"), false);
					}

				} catch (Exception e){
					e.printStackTrace();
				}
			}
		};
	}
}
