/*
 * Shows one scheduled birthday message, passed in as the "mima96WishTiming" extra, and lets the
 * user delete it. Delete builds a broadcast PendingIntent for AlarmReceiver with action
 * "birthdaysendsms" and the wish's id as request code. It cancels that alarm through AlarmManager,
 * removes the row through Mima96WishTimingManager and closes the screen. The ORMLite helper is
 * opened on the first delete and released in onDestroy.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Mima96WishTiming;
import net.syrivik.mima96.receiver.AlarmReceiver;

import manager.Mima96WishTimingManager;

import app.db.Mima96DatabaseHelper;

public class AddressBookCancelMessActivity extends Activity {
	public Dao<Mima96WishTiming, Integer> wishDao;
	public Mima96DatabaseHelper dbHelper;
	public Mima96WishTimingManager wishManager;
	public Mima96WishTiming wishTiming;
	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;
	public TextView dateView;
	public TextView timeView;
	public TextView linkmanView;
	public TextView contentView;
	public TextView deleteView;
	public TextView phoneNumberView;
	
	public ImageButton backButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_time);
		this.bindViews();
		this.bindListeners();
	}

	public final void bindListeners(){
		deleteView.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				// A new manager and DAO are fetched on every tap; the DAO comes from the helper
				// that openDatabaseHelper opens once.
				wishManager = new Mima96WishTimingManager();
				wishDao = openDatabaseHelper().getWishTimingDao();
				
				try {
					Intent intent = new Intent(AddressBookCancelMessActivity.this, AlarmReceiver.class);
					// The action is part of the intent match that cancel relies on, so it must
					// stay the same string used when the alarm was scheduled.
					intent.setAction("birthdaysendsms");
					// cancel only matches an alarm whose PendingIntent has the same request code
					// (wishTiming.id) and an equal intent (the one V9AddressBookMessageActivity set). Mutability flags do not affect the
					// match, but Android 12 (S) and later requires one to be given.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
						pendingIntent = PendingIntent.getBroadcast(AddressBookCancelMessActivity.this, wishTiming.id, intent,PendingIntent.FLAG_IMMUTABLE);
					}else {
						pendingIntent = PendingIntent.getBroadcast(AddressBookCancelMessActivity.this, wishTiming.id, intent,0);
					}
					// The alarm is cancelled before the row is deleted. If deleteWishTiming throws
					// SQLException, the alarm is already gone while the row remains, and the catch
					// only logs before the screen closes.
					alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					// 取消定时任务
					alarmManager.cancel(pendingIntent);
					
					// 然后将这条数据删除
					wishManager.deleteWishTiming(wishDao, wishTiming);
					// The success toast appears only when the delete returns without an exception.
					Toast.makeText(getApplicationContext(), getString(R.string.address_book_exit_succeed), Toast.LENGTH_SHORT).show();
					AddressBookCancelMessActivity.this.finish();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Reached on both the success path and the SQLException path, so the screen closes
				// either way.
				AddressBookCancelMessActivity.this.finish();
			}
		});
		
		//取消返回
		this.backButton.setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				AddressBookCancelMessActivity.this.finish();
			}
		});
	}
	
	/**
	 * Returns the cached helper when set, so getHelper runs at most once until onDestroy releases
	 * it.
	 */
	public final Mima96DatabaseHelper openDatabaseHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(this,
					Mima96DatabaseHelper.class);
		}
		return dbHelper;
	}

	/**
	 * bind views
	 */

	public final void bindViews() {
		//获取当前的定时任务
		Bundle extras = this.getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the mima96WishTiming extra. The views below read the wish's fields right away, and
		// the delete button needs its id.
		this.wishTiming = (Mima96WishTiming) extras.getSerializable("mima96WishTiming");
		
		this.dateView = (TextView)findViewById(R.id.date);
		this.timeView = (TextView)findViewById(R.id.time);
		this.linkmanView = (TextView)findViewById(R.id.linkman);
		this.contentView = (TextView)findViewById(R.id.messcontext);
		this.deleteView = (TextView)findViewById(R.id.deletemessage);
		this.phoneNumberView = (TextView)findViewById(R.id.phonenumber);
		
		this.backButton = (ImageButton)findViewById(R.id.sendMessageBackID);
		
		
		this.linkmanView.setText(wishTiming.name);
		this.dateView.setText(wishTiming.date);
		this.timeView.setText(wishTiming.timeDetil);
		this.contentView.setText(wishTiming.contant);
		this.phoneNumberView.setText(wishTiming.phone);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseHelper runs only when this activity obtained a helper, which keeps each getHelper
		// paired with one release. The field is cleared afterward so the released helper is not
		// reused.
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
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

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
}
