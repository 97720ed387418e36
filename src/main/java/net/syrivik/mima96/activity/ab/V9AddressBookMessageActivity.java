/*
 * Lets the user write a greeting for the contact passed in as an AddressBook extra. The greeting
 * can go straight to the device's SMS app, or be stored as a timed wish with an alarm. onCreate
 * reads the contact, and initViews sets up the OrmLite DAO and the views. If a wish is already
 * stored for the contact, the activity hands over to the cancel screen and finishes; otherwise
 * bindListeners attaches the handlers. The reminder time is timeMillis, a parsed birthday date,
 * plus the hour and minute shown in timeView. Saving writes wishTiming, and then scheduleAlarm
 * reads it back to set an RTC_WAKEUP alarm aimed at AlarmReceiver.
 */
package net.syrivik.mima96.activity.ab;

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
import android.util.Log;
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

import util.StatusBarHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressBookByMessageActivity;
import net.syrivik.mima96.activity.AddressBookCancelMessActivity;
import net.syrivik.mima96.activity.AddressBookGreetingsActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Mima96WishTiming;
import net.syrivik.mima96.receiver.AlarmReceiver;

import org.apache.commons.lang.StringUtils;

import app.common.DateUtils;

import manager.Mima96WishTimingManager;

import app.db.Mima96DatabaseHelper;

public class V9AddressBookMessageActivity extends Activity {
    public String tag = getClass().getSimpleName();
    /**
     * 返回
     */
    public ImageButton backButton;

    public ImageView greetingsButton;

    /**
     * 定制提醒开关
     */
    public ToggleButton toggleButton;

    /**
     * 日期控件
     */
    public TextView dateView;

    public RelativeLayout dateLayout;
    /**
     * 时间控件
     */
    public TextView timeView;

    public RelativeLayout timeLayout;

    /**
     * Birthday date text built in onCreate: first zero-padded for comparison with today, then
     * rebuilt unpadded for parsing into timeMillis.
     */
    public String dateString = "";
    /**
     * 联系人
     */
    public TextView linkmanView;

    /**
     * 电话号码输入框
     */
    public EditText phoneEdit;

    /**
     * 直接发送
     */
    public TextView sendMessageView;
    /**
     * 保存信息
     */
    public TextView saveMessageView;
    /**
     * 内容输入框
     */
    public EditText messageEdit;

    public PopupWindow popupWindow;

    public View popupContentView;

    /**
     * 通讯录
     */
    public AddressBook addressBook;
    /**
     * 时间毫秒
     */
    public long timeMillis;

    public int retryCount = 0;

    /**
     * 开关状态默认为false，关闭状态
     */
    public boolean isToggleOn = false;
    public Context context;
    public AlertDialog dateDialog;
    public View dialogView;

    /**
     * Serves two roles: the request code for the contact picker, and the handler message code that
     * opens the time picker.
     */
    public static final int REQUEST_SET_TIME = 2;

    public int hour;

    public int minute;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    public static final int DIALOG_TIME_PICKER = 3;

    /**
     * Starts as an empty object from initViews; scheduleAlarm and openCancelActivity replace it
     * with the stored row for the contact.
     */
    public Mima96WishTiming wishTiming;

    public AlarmManager alarmManager;

    public PendingIntent pendingIntent;

    //ormlite
    public Mima96DatabaseHelper databaseHelper = null;
    /**
     * Created in initViews from the helper returned by getDatabaseHelper; every repository call
     * takes it as a parameter.
     */
    public Dao<Mima96WishTiming, Integer> wishTimingDao;
    public Mima96WishTimingManager wishTimingRepository;

    /**
     * 时间选择监听
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Stores the picked values and refreshes timeView, because the save handler reads the time
        // back from that text, not from these fields.
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;

            minute = minuteOfHour;
            updateTimeView();

        }
    };

    /**
     * Bound to the looper of the thread that builds the activity. A REQUEST_SET_TIME message opens
     * the time picker on a later pass of that looper; other codes are ignored.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SET_TIME:
                    showDialog(DIALOG_TIME_PICKER);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 处理选择的联系人或祝福语返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing. Otherwise this branches on the request code:
        // REQUEST_SET_TIME is a picked contact, any other is greeting text under "text". If data
        // is null, the matching fields are cleared.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_SET_TIME) {
            if (data != null) {
                AddressBook ab = (AddressBook) data.getSerializableExtra("addressbook");
                String name = ab.name;
                String tel = ab.tel;
                linkmanView.setText(name);
                phoneEdit.setText(tel);
            } else {
                linkmanView.setText("");
                phoneEdit.setText("");
            }
        } else {
            if (data != null && StringUtils.isNotBlank(data.getStringExtra("text"))) {
                String content = data.getStringExtra("text");
                messageEdit.setText(content);
            } else {
                messageEdit.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //界面加载前先设置好setContentView
        setContentView(R.layout.v9_address_book_message);
        StatusBarHelper.setStatusBar(this, true);

        // The toggle, date row, time row and save view start hidden; only the toggle listener
        // makes the date, time and save views visible again.
        findViewById(R.id.send).setVisibility(View.GONE);
        findViewById(R.id.toggle).setVisibility(View.GONE);
        findViewById(R.id.clickdate).setVisibility(View.GONE);
        findViewById(R.id.clicktime).setVisibility(View.GONE);
        findViewById(R.id.savemessage).setVisibility(View.GONE);

        context = this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching Intent must carry an AddressBook under "addressBook"; the extras and the
        // contact are both dereferenced with no null check.
        addressBook = (AddressBook) extras.getSerializable("addressBook");

        // Must run before the query below, since it creates the repository and the DAO.
        initViews();
        try {
            // When a wish exists, openCancelActivity starts the cancel screen and finishes this
            // one, so no listeners are bound. A SQLException falls back to the normal editing
            // path.
            if (wishTimingRepository.existsByAddressBookId(wishTimingDao, addressBook.id)) {
                //进入定制短信取消界面
                openCancelActivity();
            } else {
                bindListeners();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            bindListeners();
        }
        Calendar calendar = Calendar.getInstance();
        minute = calendar.get(Calendar.MINUTE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Writes the current clock time into timeView, for example 9:05, so a time is set even if
        // the picker is never opened.
        initTime();

        //获取日期数据，毫秒数
        Log.i("ab.brithday", addressBook.birthday + "");
        addressBook.getbirthday(addressBook.birthday);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = addressBook.getMonth();
        int day = addressBook.getDay();
        // Pads month and day to two digits so a plain string compareTo orders by date. For
        // example, month 3 and day 7 give "year-03-07".
        dateString = String.valueOf(year) + '-' + (month < 10 ? ("0" + addressBook.getMonth()) : addressBook.getMonth()) + '-' +
                (day < 10 ? ("0" + addressBook.getDay()) : addressBook.getDay());
        Log.i("ab.date_str", dateString);
        Log.i("ab.date", DateUtils.todayDate());
        Log.i("ab.compareTo", String.valueOf(DateUtils.todayDate().compareTo(dateString) == 1));
        //如果要比生日还大，说明生日要在后一年
        if (DateUtils.todayDate().compareTo(dateString) > 0)
            year++;
        // Rebuilt without padding, for example "year-3-7", and parsed by DateUtils.parseDateOnly
        // into the base millis that the save handler adds the time of day to.
        dateString = String.valueOf(year) + "-" + addressBook.getMonth() + "-" + addressBook.getDay();
        Log.i("ab.date_str2", dateString);
        timeMillis = DateUtils.parseDateOnly(dateString).getTime();
        Log.i("ab.second", String.valueOf(timeMillis));
        // The save handler also uses this label text as its check that a date was chosen.
        dateView.setText("生日当天");
    }

    @Override
    public void onStart() {
        super.onStart();
        //统计开始
        ly.count.android.sdk.Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //统计结束
        ly.count.android.sdk.Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the OrmLite helper only if getDatabaseHelper acquired one, and clears the field
        // so it is not released a second time.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // showDialog calls this once per id and then reuses the dialog. The picker uses 24-hour
        // mode; any other id yields null.
        switch (id) {
            case DIALOG_TIME_PICKER:
                return new TimePickerDialog(this, timeSetListener, hour, minute, true);
        }
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Runs on every showDialog, so a reused picker opens at the current hour and minute.
            case DIALOG_TIME_PICKER:
                ((TimePickerDialog) dialog).updateTime(hour, minute);
                break;
        }
    }

    /**
     * Uses the first row the repository returns for the contact, which makes the save that came
     * before this call a precondition.
     */
    public final void scheduleAlarm() {
        //从数据库读出数据，设置闹钟
        try {
            wishTiming = (Mima96WishTiming) wishTimingRepository.findByAddressBookId(wishTimingDao, addressBook.id).get(0);
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent request code is wishTiming.id, so each wish has its own alarm, and
            // scheduling the same id again replaces the earlier one.
            Intent intent = new Intent(V9AddressBookMessageActivity.this, AlarmReceiver.class);
            intent.setAction("birthdaysendsms");
            // From API 31, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, wishTiming.id, intent, PendingIntent.FLAG_IMMUTABLE);
                pendingIntent = PendingIntent.getBroadcast(this, wishTiming.id, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, wishTiming.id, intent, PendingIntent.FLAG_ONE_SHOT);
                pendingIntent = PendingIntent.getBroadcast(this, wishTiming.id, intent, 0);
            }
            Log.i("ab.time", String.valueOf(wishTiming.time));
            // wishTiming.time is wall-clock millis; RTC_WAKEUP wakes the device. From API 19,
            // set() lets the system deliver the alarm with some delay.
            alarmManager.set(AlarmManager.RTC_WAKEUP, wishTiming.time, pendingIntent);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        greetingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookMessageActivity.this, AddressBookGreetingsActivity.class);
                // Request code 1: onActivityResult treats any code other than REQUEST_SET_TIME as
                // greeting text.
                V9AddressBookMessageActivity.this.startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.selectAddressBookBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(V9AddressBookMessageActivity.this, AddressBookByMessageActivity.class);
                V9AddressBookMessageActivity.this.startActivityForResult(intent, REQUEST_SET_TIME);
            }
        });

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Flips on isToggleOn, not on the checked argument. On shows date, time and save and
            // hides direct send; off does the reverse.
            public void onCheckedChanged(CompoundButton v, boolean x) {
                if (isToggleOn) {
                    isToggleOn = false;
                    dateLayout.setVisibility(View.INVISIBLE);
                    timeLayout.setVisibility(View.INVISIBLE);
                    saveMessageView.setVisibility(View.INVISIBLE);
                    sendMessageView.setVisibility(View.VISIBLE);
                    toggleButton.setButtonDrawable(R.drawable.switch2);
                } else {
                    isToggleOn = true;
                    dateLayout.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    saveMessageView.setVisibility(View.VISIBLE);
                    sendMessageView.setVisibility(View.INVISIBLE);
                    toggleButton.setButtonDrawable(R.drawable.switch1);
                }
            }
        });

        // Posts to messageHandler, which calls showDialog for the time picker.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Message message = new Message();
                message.what = REQUEST_SET_TIME;
                messageHandler.sendMessage(message);
            }
        });

        saveMessageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the greeting and the date label are checked here; name and phone are stored
                // as typed.
                if (messageEdit.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "祝福语不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dateView.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "定制日期不能为空，请填写日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                wishTiming.name = linkmanView.getText().toString();
                wishTiming.phone = phoneEdit.getText().toString();
                // year, month and day are copied from the contact; date stores the label text,
                // such as "生日当天", not a formatted date.
                wishTiming.year = addressBook.year;
                wishTiming.month = addressBook.month;
                wishTiming.day = addressBook.day;
                wishTiming.date = dateView.getText().toString();
                Log.i("wish.date", wishTiming.date);
                // Adds the time of day from timeView to the base date. For example, "9:05" adds
                // (9*3600 + 5*60)*1000 = 32,700,000 ms to timeMillis.
                wishTiming.time = timeMillis
                        + (Integer.parseInt(timeView.getText().toString().split(":")[0]) * 3600 + Integer.parseInt(timeView.getText().toString().split(":")[1]) * 60) * 1000;
                wishTiming.is_lunar = addressBook.isLunar;
                wishTiming.contant = messageEdit.getText().toString();
                wishTiming.addressBook_id = addressBook.id;
                wishTiming.timeDetil = timeView.getText().toString();
                try {
                    // On failure the handler returns before scheduling and keeps the screen open.
                    wishTimingRepository.save(wishTimingDao, wishTiming);
                    Toast.makeText(getApplicationContext(), "保存信息成功", Toast.LENGTH_SHORT).show();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
                }
                // This runs only after a successful save, so the lookup finds the stored row.
                scheduleAlarm();
                finish();
            }
        });

        sendMessageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pattern also matches an empty string, hence the separate length check.
                // Numbers with "+", spaces or dashes are rejected.
                Pattern pattern = Pattern.compile("^[0-9]*$");
                if (!pattern.matcher(phoneEdit.getText().toString()).find() || phoneEdit.getText().toString().length() == 0) {
                    phoneEdit.setFocusable(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.address_book_no_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (messageEdit.getText().toString().length() == 0) {
                    messageEdit.setFocusable(true);
                    Toast.makeText(getApplicationContext(), getString(R.string.address_book_wish__no_null),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String senditContent = messageEdit.getText().toString();
                String number = phoneEdit.getText().toString();
                // Opens the SMS app with the number and the body filled in. Nothing is sent from
                // here and nothing is saved.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                intent.putExtra("sms_body", senditContent);
                startActivity(intent);
            }
        });
    }

    /**
     * Passes the stored wish as the Serializable "mima96WishTiming". finish runs even when the
     * query fails, so this screen always closes.
     */
    public final void openCancelActivity() {
        try {
            wishTiming = (Mima96WishTiming) wishTimingRepository.findByAddressBookId(wishTimingDao, addressBook.id).get(0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("mima96WishTiming", wishTiming);
            Intent intent = new Intent(this, AddressBookCancelMessActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Popup with two choices that set timeMillis and the date label: the day before, from
     * getbeforebirthday, or the birthday itself, from getbirthday. Each parses the returned string
     * with DateUtils.parseDateOnly.
     */
    public final void showDateChoiceDialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.choosedate, null);
        final TextView dateBrith = (TextView) dialogView
                .findViewById(R.id.birthdaydate);
        final TextView dateBefore = (TextView) dialogView
                .findViewById(R.id.before_birthday);
        LinearLayout cancelLl = (LinearLayout) dialogView
                .findViewById(R.id.cancel_ll);
        dateBefore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String timeString = addressBook.getbeforebirthday(addressBook.birthday);
                timeMillis = DateUtils.parseDateOnly(timeString).getTime();
                dateView.setText("提前一天");
                dateDialog.dismiss();
            }
        });
        dateBrith.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("ab.brithday", addressBook.birthday + "");
                String timeString = addressBook.getbirthday(addressBook.birthday);
                Log.i("ab.brithday2", timeString + "");
                timeMillis = DateUtils.parseDateOnly(timeString).getTime();
                Log.i("ab.second", String.valueOf(timeMillis));
                dateView.setText("生日当天");
                dateDialog.dismiss();
            }
        });

        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });

        dateDialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown, which would replace content set earlier.
        dateDialog.show();
        dateDialog.setContentView(dialogView);
    }

    /**
     * 获取OrmLite数据库帮助类
     */
    public final Mima96DatabaseHelper getDatabaseHelper() {

        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, Mima96DatabaseHelper.class);
        }

        return databaseHelper;
    }

    /**
     * 初始访问View
     */
    public final void initViews() {
        // The repository and DAO are created before the views, because onCreate queries them right
        // after this returns. wishTiming is replaced only when null.
        wishTimingRepository = new Mima96WishTimingManager();
        wishTimingDao = getDatabaseHelper().getWishTimingDao();
        if (wishTiming == null) {
            wishTiming = new Mima96WishTiming();
        }

        backButton = (ImageButton) findViewById(R.id.sendMessageBackID);
        greetingsButton = (ImageView) findViewById(R.id.greetings);
        toggleButton = (ToggleButton) findViewById(R.id.toggle);
        dateView = (TextView) findViewById(R.id.date);
        timeView = (TextView) findViewById(R.id.time);
        timeLayout = (RelativeLayout) findViewById(R.id.clicktime);
        dateLayout = (RelativeLayout) findViewById(R.id.clickdate);
        linkmanView = (TextView) findViewById(R.id.linkman);
        phoneEdit = (EditText) findViewById(R.id.phonenumber);
        sendMessageView = (TextView) findViewById(R.id.sendmessage);
        saveMessageView = (TextView) findViewById(R.id.savemessage);
        messageEdit = (EditText) findViewById(R.id.messcontext);

        //设置实际界面的数值
        linkmanView.setText(addressBook.name);
        phoneEdit.setText(addressBook.tel);

    }

    /**
     * Sets hour and minute to the current time, then writes them to timeView.
     */
    public final void initTime() {
        Calendar calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        updateTimeView();
    }

    /**
     * The hour is unpadded and the minute is padded, for example 14 and 5 give "14:05". The save
     * handler splits this text on ":" to rebuild the time.
     */
    public final void updateTimeView() {
        timeView.setText(hour + ":" + (minute < 10 ? ("0" + minute) : minute));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
