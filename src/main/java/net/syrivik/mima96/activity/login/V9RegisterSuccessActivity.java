/*
 * Shows the screen after registration, filled from the "reg_user" preferences: the user's name, a
 * sentence built from title and number, and an image loaded through Universal Image Loader.
 * onCreate reads those values before initViews puts them into the views, and setListeners then
 * wires three clicks. Back closes the screen, and the login row opens MainActivityV9. The report
 * link records a Countly event, splits the stored birthday and opens one of four report screens
 * chosen by paid membership and the child check. It then compares today's GMT+8 date with the date
 * stored under "task_report", and the Countly session follows onStart and onStop.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.PrefsManager;
import util.StatusBarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;

public class V9RegisterSuccessActivity extends Activity {

	public ImageButton back_btn;
	public TextView name, code, look_report;
	public ImageView code_img;
	public RelativeLayout rl_login;
	public String userName;//用户名
	public String title;//用户头衔
	public String imagePath;//图片地址
	/**
	 * The report click splits this on "-" and parses three integer parts, so it must hold a year,
	 * month and day in that form.
	 */
	public String birthday;//生日，2010-02-10
	public String userCode;//编号

	public DisplayImageOptions options;
	public Context context;

	public Calendar CurrentDate;
	public Calendar StoredDate;
	/**
	 * Holds the last comparison from getResult; the report click reads this field, not the return
	 * value.
	 */
	public int result;

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success_activity);

		StatusBarHelper.setStatusBar(this, true);
		// The same drawable shows while loading and on failure, and loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mzy_list_load)
				.showImageOnFail(R.drawable.mzy_list_load)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		context = V9RegisterSuccessActivity.this;
		// These fields must be read before initViews, which copies them into the views.
		PrefsManager settings = new PrefsManager(context, "reg_user");
		userName = settings.getString("name");
		title = settings.getString("title");
		userCode = settings.getString("code");
		imagePath = settings.getString("path");
		birthday = settings.getString("birthday");
		initViews();
		setListeners();
	}

	public final void initViews() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		name = (TextView) findViewById(R.id.name);
		code = (TextView) findViewById(R.id.code);
		code_img = (ImageView) findViewById(R.id.code_img);
		look_report = (TextView) findViewById(R.id.look_report);
		rl_login = (RelativeLayout) findViewById(R.id.relativeLayout_login);
		name.setText(userName);
		// With title T and number 12 this shows "你是T的12号人".
		code.setText("你是"+title+"的"+userCode+"号人");
		ImageLoader.getInstance().displayImage(imagePath, code_img, options);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opens the Countly session that onStop closes.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public final void setListeners() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		look_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 统计点击‘查看你的报告’按钮
				 */
				final Map<String,Object> defaultSegmentation = new HashMap<>();
				defaultSegmentation.put("appVersion", "Android" + CrashApplication.version);
				defaultSegmentation.put("appPlat", "Android");
				defaultSegmentation.put("countlySource", "reg");
				// Counts one event per click, tagged with version, platform and the source "reg".
				Countly.sharedInstance().events().recordEvent("CHECK_PERSONREPORT", defaultSegmentation, 1);

				// 获取年月日
				String dates []=birthday.split("-");
				int year = Integer.parseInt(dates[0]);
				int month =Integer.parseInt(dates[1]);
				int day = Integer.parseInt(dates[2]);

				// Paid adults get V9CountReportVipActivity and paid children
				// CountReportChildVipActivity. Unpaid adults get V9CountReportNVipActivity and
				// unpaid children CountReportChildActivity.
				if(CrashApplication.isPaidMember()){
					if(!CrashApplication.isChild(year,month,day)){
						Intent intent = new Intent();
						intent.setClass(context, V9CountReportVipActivity.class);
						Bundle bundle = new Bundle();
						// Splitting birthday again gives the same numbers as year, month and day.
						bundle.putInt("year",Integer.parseInt(birthday.split("-")[0]));
						bundle.putInt("month",Integer.parseInt(birthday.split("-")[1]));
						bundle.putInt("day",Integer.parseInt(birthday.split("-")[2]));
						bundle.putInt("control", 1);
						bundle.putString("addressbook_id", "");
						// The date is passed as a solar date, with empty ids.
						bundle.putBoolean("is_lunar", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						Intent t = new Intent()
								.setClass(getApplicationContext(), CountReportChildVipActivity.class);
						t.putExtra("year",year);
						t.putExtra("month",month);
						t.putExtra("name", "");
						t.putExtra("day",day);
						t.putExtra("is_lunar",false);
						t.putExtra("is_save",false);
						startActivity(t);
					}
				}else {
					if(!CrashApplication.isChild(year,month,day)){
						Intent intent = new Intent();
						intent.setClass(context, V9CountReportNVipActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("year",Integer.parseInt(birthday.split("-")[0]));
						bundle.putInt("month",Integer.parseInt(birthday.split("-")[1]));
						bundle.putInt("day",Integer.parseInt(birthday.split("-")[2]));
						bundle.putInt("control", 1);
						bundle.putString("orderId","");
						bundle.putString("name", "");
						bundle.putString("addressbook_id", "");
						bundle.putBoolean("is_lunar", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						Intent t = new Intent()
								.setClass(getApplicationContext(), CountReportChildActivity.class);
						t.putExtra("year",year);
						t.putExtra("month",month);
						t.putExtra("day",day);
						t.putExtra("is_lunar",false);
						t.putExtra("is_save",false);
						t.putExtra("name","");
						t.putExtra("addressbook_id", "");
						t.putExtra("orderId","");
						startActivity(t);
					}
				}
				// Gates the "report" task once per day. isFinish runs only when the stored date
				// differs from today, and the first click compares against the default
				// "0000-00-00". Today's date is stored afterwards, so later clicks on the same day
				// do not call it again.
				SharedPreferences preferences = getSharedPreferences("task_report",Activity.MODE_PRIVATE);
				String time = preferences.getString("time", "0000-00-00");
				// The return value is ignored, and the check below reads the result field.
				getResult(getCurrentDate(),time);
				if (result!=0){
					CrashApplication.getInstance().isFinish("report");
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("time", getCurrentDate());
				// commit writes synchronously before the handler returns.
				editor.commit();

			}
		});
		rl_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MainActivityV9.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so going back from the main
				// screen does not return here.
				finish();
			}
		});
	}

	/**
	 * Formats the date in GMT+08:00 whatever the device's zone, so 20:00 UTC on one day already
	 * counts as the next day.
	 */
	public final String getCurrentDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String date = sDateFormat.format(new Date(System.currentTimeMillis()));
		return date;
	}

	/**
	 * Both strings are parsed with the same yyyy-MM-dd format in GMT+8, and compareTo gives
	 * negative, zero or positive; callers use only zero versus non-zero. If a string fails to
	 * parse, its Calendar keeps the moment Calendar.getInstance gave it.
	 */
	public int getResult(String time,String times){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		CurrentDate = Calendar.getInstance();
		StoredDate = Calendar.getInstance();
		try {
			CurrentDate.setTime(sDateFormat.parse(time));
			StoredDate.setTime(sDateFormat.parse(times));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		result = CurrentDate.compareTo(StoredDate);
		return result;
	}
}
