/*
 * Builds a screen for writing a greeting text message to one contact, who arrives as the launching
 * intent's "addressBook" extra. onCreate sets up the views, then asks the timing manager whether a
 * timing is already stored for that contact. If one is, it hands off to the cancel screen; if not,
 * it binds the click handlers. Two child screens send back the contact and the greeting text
 * through onActivityResult. Sending opens the system SMS composer, while saving fills the shared
 * wishTiming, stores it and sets a wake-up alarm aimed at AlarmReceiver.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Mima96WishTiming;
import net.syrivik.mima96.receiver.AlarmReceiver;

import org.apache.commons.lang.StringUtils;

import app.common.DateUtils;

import manager.Mima96WishTimingManager;

import app.db.Mima96DatabaseHelper;

public class AddressBookMessageActivity extends Activity{

	private TextView dateText, timeText, linkmanText, sendMessageText, saveMessageText;
	private EditText phoneEdit, messageEdit;
	private ToggleButton toggleButton;
	private RelativeLayout dateLayout, timeLayout;
	private ImageButton backButton;
	private ImageView greetingsView;
	private String simpleName = this.getClass().getSimpleName();
	/**
	 * hourOfDay and minute hold the chosen time in 24-hour form; the picker listener, the dialog
	 * callbacks and updateTimeText all read or write them.
	 */
	private int hourOfDay, minute, counter = 0;
	/**
	 * The toggle listener flips this flag itself instead of reading isChecked, so the flag alone
	 * decides which set of controls is shown.
	 */
	private boolean toggleOn = false;
	/**
	 * DIALOG_TIME_PICKER is the id passed to showDialog, and MSG_SHOW_TIME_DIALOG is the handler's
	 * message code for that request.
	 */
	private static final int DIALOG_TIME_PICKER = 3,
						   	 MSG_SHOW_TIME_DIALOG = 2;
	private AlarmManager alarmManager;	
	private AddressBook addressBook;
	private PopupWindow popupWindow;
	/**
	 * Start of the chosen day in milliseconds, set only by the date dialog; the save path adds the
	 * picked hour and minute to it.
	 */
	private long dateMillis;
	private AlertDialog chooseDateDialog;
	private View dialogView;
	private View popupAnchor;
	private Context context;
	/**
	 * Null until getDatabaseHelper runs; onDestroy releases only a non-null helper, so each
	 * release matches one getHelper call.
	 */
	private Mima96DatabaseHelper databaseHelper = null;
	/**
	 * initViews creates an empty timing that the save path fills; scheduleAlarm and
	 * openCancelMessage replace it with the stored record.
	 */
	private Mima96WishTiming wishTiming;
	private Dao<Mima96WishTiming, Integer> wishTimingDao;
	private Mima96WishTimingManager timingService;

	/**
	 * Stores the picked hour and minute and refreshes the displayed time, so a later save uses the
	 * new value.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int min) {
			hourOfDay = hour;
			minute = min;
			updateTimeText();
		}
	};
	/**
	 * Opening the picker goes through this handler, so showDialog runs on a later turn of the main
	 * message loop rather than inside the click.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_SHOW_TIME_DIALOG:
					showDialog(DIALOG_TIME_PICKER);
					break;
			}
		}
	};
	/**
	 * Keeps the last PendingIntent built by scheduleAlarm.
	 */
	private PendingIntent alarmIntent1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing. Otherwise this branches on the request code, and in
		// the greeting branch a result without non-blank "text" clears the message.
		if(resultCode == RESULT_CANCELED){
			return;
		}
		// Request code 2 comes from the contact picker; any other code that is not cancelled, such
		// as 1 from the greeting list, is taken as a greeting result.
		if(requestCode == 2){
			if(data!=null){
				AddressBook addressBook = (AddressBook) data.getSerializableExtra("addressbook");
				String name = addressBook.name;
				String phone = addressBook.tel;
				linkmanText.setText(name);
				phoneEdit.setText(phone);
			}else{
				linkmanText.setText("");
				phoneEdit.setText("");
			}
		}else{
			if(data!=null && StringUtils.isNotBlank(data.getStringExtra("text"))){
				String reminderContent = data.getStringExtra("text");
				messageEdit.setText(reminderContent);
			}else{
				messageEdit.setText("");
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		// scheduled sending is hidden; only direct sending is offered
		findViewById(R.id.toggle).setVisibility(View.GONE);
		findViewById(R.id.clickdate).setVisibility(View.GONE);
		findViewById(R.id.clicktime).setVisibility(View.GONE);
		findViewById(R.id.savemessage).setVisibility(View.GONE);
		context = this;
		// The launching intent must carry extras that hold the contact under "addressBook";
		// everything below reads that contact.
		Bundle	addressBookBundle  = getIntent().getExtras();
		addressBook = (AddressBook) addressBookBundle.getSerializable("addressBook");
		// This must run before the query because it creates timingService and wishTimingDao.
		initViews();
		// If a timing already exists for this contact, the screen hands off to the cancel screen
		// and finishes. If the query throws, the click listeners are bound as for a new timing.
		try {
			boolean isExist = timingService.existsByAddressBookId(wishTimingDao, addressBook.id);
			if(isExist){
				openCancelMessage();
			}else{
				bindClickListeners();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			bindClickListeners();
		}
		final Calendar c = Calendar.getInstance();
		minute = c.get(Calendar.MINUTE);
		hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		// This sets the time text shown on screen, which the save path later parses as
		// hour:minute.
		resetTimeToNow();
	}


    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
        case DIALOG_TIME_PICKER:
            // Builds a 24-hour picker once; the activity caches it, so onPrepareDialog reseeds it
            // each time it is shown again.
            return new TimePickerDialog(this, timeSetListener, hourOfDay, minute, true);
        }
        return null;
    }
  
    @Override
    protected void onPause() {
    	super.onPause();
	}

  
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        switch (id) {
        case DIALOG_TIME_PICKER:
        	TimePickerDialog timePickerDialog = (TimePickerDialog) dialog;
        	// Sets the cached dialog to the current fields so it shows the last chosen time.
        	timePickerDialog.updateTime(hourOfDay, minute);
        	break;
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the Countly analytics session here and ends it in onStop, so the two calls stay
        // paired with the visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private void scheduleAlarm() {
		try {
			// Takes the first timing stored for this contact, which the save just made should
			// supply.
			wishTiming = timingService.findByAddressBookId(wishTimingDao, addressBook.id).get(0);
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			
			Intent scheduleIntent = new Intent(this, AlarmReceiver.class);
			// The address book id is used as the action, so alarm intents for different contacts
			// do not match each other. With no update flag, a later call with the same id and action
			// reuses the existing PendingIntent.
			scheduleIntent.setAction(addressBook.id);
			
			// The stored timing's id is the request code, so each saved timing gets its own
			// PendingIntent.
			final PendingIntent alarmIntent =
					alarmIntent1 = PendingIntent.getBroadcast(
					    this, 
					    wishTiming.id, 
					    scheduleIntent, 
					    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0 
			); 
			
			// RTC_WAKEUP reads wishTiming.time as wall-clock milliseconds and wakes the device
			// when it fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP,wishTiming.time, alarmIntent);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only when no timing is stored for the contact; this wires every control on the
	 * screen.
	 */
	private void bindClickListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		greetingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressBookMessageActivity.this,AddressBookGreetingsActivity.class);
				// Request code 1 marks a greeting result in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		findViewById(R.id.selectAddressBookBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressBookMessageActivity.this,AddressBookByMessageActivity.class);
				// Request code 2 marks a contact result in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switches between direct-send mode, where only the send button shows, and
				// scheduled mode, where the date, time and save controls appear.
				if(toggleOn){
					toggleOn = false;
					dateLayout.setVisibility(View.INVISIBLE);
					timeLayout.setVisibility(View.INVISIBLE);
					saveMessageText.setVisibility(View.INVISIBLE);
					sendMessageText.setVisibility(View.VISIBLE);
					toggleButton.setButtonDrawable(R.drawable.switch2);
				}else{
					toggleOn = true;
					dateLayout.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.VISIBLE);
					saveMessageText.setVisibility(View.VISIBLE);
					sendMessageText.setVisibility(View.INVISIBLE);
					toggleButton.setButtonDrawable(R.drawable.switch1);
				}
			}
		});
		
		dateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseDateDialog();
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
		        m.what = MSG_SHOW_TIME_DIALOG;
		        messageHandler.sendMessage(m);
			}
		});
		saveMessageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The greeting is checked first, then the date; either one being empty stops the
				// save with a toast.
				if(messageEdit.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "祝福语不能为空", Toast.LENGTH_SHORT).show();
				} else if (dateText.getText().toString().length() == 0){
					Toast.makeText(getApplicationContext(), "定制日期不能为空，请填写日期", Toast.LENGTH_SHORT).show();
				} else {
					wishTiming.name = 	linkmanText.getText().toString();
					wishTiming.phone =  phoneEdit.getText().toString();
					wishTiming.year = 	addressBook.year;
					wishTiming.month = 	addressBook.month;
					wishTiming.day =    addressBook.day ;
					wishTiming.date =   dateText.getText().toString();
					// chosen day plus the picked "HH:mm" time, in milliseconds
					wishTiming.time = 	dateMillis +(Integer.parseInt(timeText.getText().toString().split(":")[0])*3600+
									    Integer.parseInt(timeText.getText().toString().split(":")[1])*60)*1000;
					
					wishTiming.is_lunar = addressBook.isLunar;
					wishTiming.contant = messageEdit.getText().toString();
					wishTiming.addressBook_id = addressBook.id;
					wishTiming.timeDetil = timeText.getText().toString();
					
					try {
						timingService.save(wishTimingDao, wishTiming);
						Toast.makeText(getApplicationContext(), "保存信息成功", Toast.LENGTH_SHORT).show();
					} catch (SQLException e) {
						e.printStackTrace();
						return;
					}
					// This runs after save because it re-reads the stored timing from the
					// database, and the id from that read becomes the alarm's request code. It
					// runs only if save succeeded.
					scheduleAlarm();
					finish();
				}
			}
		});
		sendMessageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pattern also matches an empty string, so the length check is what rejects an
				// empty number; numbers that contain "+", spaces or dashes fail.
				Pattern pattern = Pattern.compile("^[0-9]*$");
				Matcher matcher = pattern.matcher(phoneEdit.getText().toString());
				if(matcher.find() && phoneEdit.getText().toString().length()!=0){
					if(messageEdit.getText().toString().length()==0){
						messageEdit.setFocusable(true);
						Toast.makeText(getApplicationContext(), getString(R.string.address_book_wish__no_null), Toast.LENGTH_SHORT).show();
					}else{
						String content = messageEdit.getText().toString();
						String phone = phoneEdit.getText().toString();
						// The smsto URI and the "sms_body" extra only fill in the system composer;
						// this activity finishes right after starting it.
						Uri smsToUri = Uri.parse("smsto:"+phone);
						Intent it = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
						it.putExtra("sms_body",content);
						startActivity(it);
						Toast.makeText(getApplicationContext(), getString(R.string.message_send_succeed), Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					phoneEdit.setFocusable(true);
					Toast.makeText(getApplicationContext(), getString(R.string.address_book_no_null), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Passes the first stored timing for the contact, serialized under "mima96WishTiming", to the
	 * cancel screen.
	 */
	private void openCancelMessage(){
		try {
			wishTiming = timingService.findByAddressBookId(wishTimingDao, addressBook.id).get(0);
			Bundle mbundle=new Bundle();
			mbundle.putSerializable("mima96WishTiming",wishTiming);
			Intent intent  =new Intent(AddressBookMessageActivity.this,AddressBookCancelMessActivity.class);
			intent.putExtras(mbundle);
			startActivity(intent);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The screen finishes even when the query fails, so in that case it closes without opening
		// the cancel screen.
		finish();
	}
	/**
	 * Each call inflates a new view and builds a new dialog; each option turns a date string
	 * derived from the contact's birthday into dateMillis and shows a matching label.
	 */
	private void showChooseDateDialog(){
		dialogView = LayoutInflater.from(context).inflate(R.layout.choosedate, null);
		TextView beforeBirthday = (TextView)dialogView.findViewById(R.id.before_birthday);
		TextView onBirthday = (TextView)dialogView.findViewById(R.id.birthdaydate);
		LinearLayout cancel_ll = (LinearLayout)dialogView.findViewById(R.id.cancel_ll);
		beforeBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String beforebirthdaydate = addressBook.getbeforebirthday(addressBook.birthday);
				dateMillis = DateUtils.parseDateOnly(beforebirthdaydate).getTime();
				dateText.setText("提前一天");
				chooseDateDialog.dismiss();
			}
		});
		onBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String birthday = addressBook.getbirthday(addressBook.birthday);
				dateMillis = DateUtils.parseDateOnly(birthday).getTime();
				dateText.setText("生日当天");
				chooseDateDialog.dismiss();
			}
		});
		cancel_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDateDialog.dismiss();
			}
		});
		chooseDateDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
		chooseDateDialog.show();
		chooseDateDialog.setContentView(dialogView);
	}
	
	/**
	 * Gets the helper on first use and keeps it for the rest of this activity's life.
	 */
	private Mima96DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, Mima96DatabaseHelper.class);
		}
		return databaseHelper;
	}
	/**
	 * Keeps any existing wishTiming and otherwise starts an empty one; it also fills the name and
	 * phone from the passed contact.
	 */
	private void initViews(){
		timingService = new Mima96WishTimingManager();
		wishTimingDao = getDatabaseHelper().getWishTimingDao();
		if(wishTiming==null){
			wishTiming = new Mima96WishTiming();
		}
		backButton = (ImageButton)findViewById(R.id.sendMessageBackID);
		greetingsView = (ImageView)findViewById(R.id.greetings);
		toggleButton = (ToggleButton)findViewById(R.id.toggle);
		dateText = (TextView)findViewById(R.id.date);
		timeText = (TextView)findViewById(R.id.time);
		timeLayout = (RelativeLayout)findViewById(R.id.clicktime);
		dateLayout = (RelativeLayout)findViewById(R.id.clickdate);
		linkmanText = (TextView)findViewById(R.id.linkman);
		phoneEdit = (EditText)findViewById(R.id.phonenumber);
		sendMessageText = (TextView)findViewById(R.id.sendmessage);
		saveMessageText = (TextView)findViewById(R.id.savemessage);
		messageEdit = (EditText)findViewById(R.id.messcontext);
		
		linkmanText.setText(addressBook.name);
		phoneEdit.setText(addressBook.tel);
	}
	
	private void resetTimeToNow(){
		final Calendar c = Calendar.getInstance();
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		updateTimeText();
	}
	
	private void updateTimeText() {
		// Only the minute is zero-padded: hour 9 and minute 5 give "9:05", and hour 14 with minute
		// 30 gives "14:30".
		timeText.setText(new StringBuilder().append(hourOfDay).append(":").append(minute <10?"0"+minute:minute));
	}

}
