/*
 * Shows the signed-in user's saved address book entries in a list, lets the user narrow it with a
 * search box, and opens a report screen when an entry is tapped. onCreate builds the views, then
 * loadAddressBookList fetches the list from the server. On success, parseAddressBooks refills the
 * shared addressBooks list and the search watcher is replayed, so the adapter reflects both the
 * new data and the current search text. AddressBookAdapter renders each row through ViewHolder,
 * working out the birthday countdown, age, core number and a section header whose key depends on
 * sortMode. toDetail picks the target activity from membership, child status and the entry's four
 * unlock flags.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.FadeInDisplayListener;
import app.util.LunarDate;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.AddressBook;

import app.common.DateUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseAddressBookActivity extends Activity {
    /**
     * Taken from CrashApplication in onCreate and appended to the list URL, so it must be set
     * before loadAddressBookList runs.
     */
    public int userId;
    public Context context;
    public ListView listView;
    public ImageButton backButton;
    public ImageButton saveButton;
    public EditText searchEditText;
    public LayoutInflater inflater;
    public AddressBookAdapter adapter;
    /**
     * Chooses the section header key in getView: 0 groups by pinyin initial, 1 by birthday
     * distance, and any other value by creation age.
     */
    public int sortMode = 0;
    public ImageLoadingListener imageLoadingListener = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rows show the loading drawable while fetching and the placeholder for an empty URI or a
     * failed load; results are cached in memory and on disk.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true).cacheOnDisc(true).build();
    /**
     * The full list, replaced in place by parseAddressBooks; the unfiltered adapter holds this
     * same list object, so refilling it changes what that adapter shows.
     */
    public ArrayList<AddressBook> addressBooks = new ArrayList();
    public ArrayList<AddressBook> selectedBooks = new ArrayList();

    public final void setupBackButton() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ChooseAddressBookActivity.this.finish();
            }
        });
    }

    /**
     * Every text change builds a fresh adapter instead of filtering the current one, so the list
     * always starts again from the first row.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keyword = s + "";
            // Blank or whitespace-only text counts as no search and restores the adapter over the
            // full addressBooks list.
            if (StringUtils.isNotBlank(keyword)) {
                // queryKey returns a new list, so this adapter is a snapshot and will not see
                // later changes to addressBooks until the watcher runs again.
                ChooseAddressBookActivity.this.adapter = new AddressBookAdapter(ChooseAddressBookActivity.this.queryKey(keyword));
                ChooseAddressBookActivity.this.listView.setAdapter(ChooseAddressBookActivity.this.adapter);
                ChooseAddressBookActivity.this.adapter.notifyDataSetChanged();
                return;
            }
            ChooseAddressBookActivity.this.adapter = new AddressBookAdapter(ChooseAddressBookActivity.this.addressBooks);
            ChooseAddressBookActivity.this.listView.setAdapter(ChooseAddressBookActivity.this.adapter);
            ChooseAddressBookActivity.this.adapter.notifyDataSetChanged();
        }
    };

    /**
     * Overridden so text is laid out at the same size whatever the system font scale is.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            // The configuration is written back only when the scale differs from 1.0, so repeated
            // calls after the first do no extra update.
            if (!(config == null || config.fontScale == 1.0f)) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * The order matters: initViews must set up listView and searchEditText before
     * loadAddressBookList, whose success handler reads the search text.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.choose_addressbook_activity);
        this.userId = CrashApplication.getInstance().getUid();
        this.context = this;
        this.inflater = LayoutInflater.from(this);
        initViews();
        setupBackButton();
        loadAddressBookList();
    }

    /**
     * Countly onStart and onStop are paired with the activity's own start and stop so analytics
     * sessions follow the screen's visibility.
     */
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
     * Buckets an entry by how long ago it was created, measured from today in days. Null gives the
     * address_book_ago_three string, 31 days or fewer gives month_1, 32 to 90 gives month_3, and
     * anything over 90 gives month_3_ago. For example, 45 days falls in month_3.
     */
    public final String computeCreatedGroup(String createdAt) {
        if (createdAt == null) {
            return this.context.getString(R.string.address_book_ago_three);
        }
        String todayDate = DateUtils.todayDate();
        System.out.println("=============");
        System.out.println(todayDate);
        long dayDifference = DateUtils.dayDifference(todayDate, createdAt);
        if (dayDifference <= 31) {
            return this.context.getString(R.string.address_book_month_1);
        }
        if (dayDifference <= 31 || dayDifference > 90) {
            return this.context.getString(R.string.address_book_month_3_ago);
        }
        return this.context.getString(R.string.address_book_month_3);
    }

    /**
     * Buckets an entry by the days until its next birthday, as returned by getdateforbirthday. A
     * lunar birthday is first moved to its date in the current year. A null birthday, or a lunar
     * birthday that is not in three dash-separated parts, leaves the offset null and gives
     * month_later.
     */
    public final String computeBirthdayGroup(AddressBook addressBook) {
        String birthDateOffsetStr = null;
        if (addressBook.isLunar) {
            if (!(addressBook.birthday == null || addressBook.birthday.split("-").length != 3 || addressBook.birthday == null)) {
                String lunarBirth = addressBook.tolunarBirthday(addressBook.birthday);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                Calendar calendar1 = Calendar.getInstance();
                String todayDateStr = DateUtils.todayDate();
                // Builds a LunarDate from the current Gregorian year and the lunar month and day
                // of the birthday, so the lookup is for this year's lunar birthday and not the
                // birth year's.
                LunarDate todayLunarDate = new LunarDate(true, Integer.parseInt(todayDateStr.split("-")[0]), Integer.parseInt(lunarBirth.split("-")[1]), Integer.parseInt(lunarBirth.split("-")[2]));
                // The lunar date's values are written into the Gregorian calendar to get this
                // year's birthday as a yyyy-MM-dd string.
                calendar1.set(Calendar.YEAR, todayLunarDate.get(Calendar.YEAR));
                calendar1.set(Calendar.MONTH, todayLunarDate.get(Calendar.MONTH));
                calendar1.set(Calendar.DAY_OF_MONTH, todayLunarDate.get(Calendar.DAY_OF_MONTH));
                // A null offset becomes "0", which then falls in the month_1 bucket. getView
                // treats that same null as the birthday being today, so both places agree.
                birthDateOffsetStr = StringUtils.defaultString(addressBook.getdateforbirthday(todayDateStr, formatter.format(calendar1.getTime()), addressBook.isLunar), "0");
            }
        } else if (addressBook.birthday != null) {
            birthDateOffsetStr = StringUtils.defaultString(addressBook.getdateforbirthday(DateUtils.todayDate(), addressBook.birthday, addressBook.isLunar), "0");
        }
        // Empty only when the birthday was missing or malformed, or when getdateforbirthday
        // returned a blank string.
        if (StringUtils.isBlank(birthDateOffsetStr)) {
            return this.context.getString(R.string.address_book_month_later);
        }
        // The offset must be a plain integer string; anything else throws NumberFormatException
        // from here up into getView.
        int birthDateOffset = new Integer(birthDateOffsetStr);
        // The thresholds match computeCreatedGroup: 0 to 31 gives month_1, 32 to 90 gives month_3,
        // and over 90 gives month_later. For example, an offset of 100 gives month_later.
        if (birthDateOffset <= 31) {
            return this.context.getString(R.string.address_book_month_1);
        }
        if (birthDateOffset <= 31 || birthDateOffset > 90) {
            return this.context.getString(R.string.address_book_month_later);
        }
        return this.context.getString(R.string.address_book_month_3);
    }

    // Upper-case first letter of the pinyin, or "#" when it is not a Latin letter.
    public final String computeInitial(String pinyin) {
        if (pinyin == null) {
            return "#";
        }
        if (pinyin.trim().length() == 0) {
            return "#";
        }
        // Only the first non-space character is tested, so "zhang" gives "Z", " li" gives "L", and
        // "3abc" or a Chinese character gives "#".
        String firstC = pinyin.trim().substring(0, 1);
        char firstChar = firstC.charAt(0);
        Matcher matcher = Pattern.compile("^[A-Za-z]+$").matcher(firstChar + "");
        if (matcher.matches()) {
            return (firstChar + "").toUpperCase();
        }
        return "#";
    }

    /**
     * Requests this user's list from the server with the app parameters added by UrlBuilder; the
     * response is handled in the anonymous AuthRequest below.
     */
    public final void loadAddressBookList() {
        String url = "https://api.numbers-service.example/apiv3/app/a2i/addressbook/list/" + this.userId;
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(this.context, Method.GET, url, "addressbook_list", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A code of 0 means success; the list is read from data.list. Any missing key
                    // throws and is only printed, leaving the current list unchanged.
                    if (jsonResponse.getInt("code") == 0) {
                        ChooseAddressBookActivity.this.parseAddressBooks(jsonResponse.getJSONObject("data").getJSONArray("list"));
                        // The current search text is applied again, so a filtered adapter built
                        // before the list arrived is rebuilt from the refilled addressBooks.
                        ChooseAddressBookActivity.this.searchWatcher.onTextChanged(ChooseAddressBookActivity.this.searchEditText.getText(), 0, 0, 0);
                        return;
                    }
                    // On a nonzero code, the server's message is shown to the user and the
                    // existing list is kept.
                    Toast.makeText(ChooseAddressBookActivity.this.context, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are only logged, so the list stays empty on a first load that fails.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    /**
     * Case-sensitive substring match, first on name and then on pinyin. The else-if means an entry
     * matching both is still added only once, and the order of addressBooks is kept. For example,
     * key "an" matches pinyin "zhang" but not "ZHANG".
     */
    public List<AddressBook> queryKey(String key) {
        List<AddressBook> rst = new ArrayList();
        for (AddressBook addressBook : this.addressBooks) {
            if (!(addressBook.name == null || addressBook.name.indexOf(key) == -1)) {
                rst.add(addressBook);
            } else if (!(addressBook.pinyin == null || addressBook.pinyin.indexOf(key) == -1)) {
                rst.add(addressBook);
            }
        }
        return rst;
    }

    public final void initViews() {
        this.listView = (ListView) findViewById(R.id.listView);
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.saveButton = (ImageButton) findViewById(R.id.save_btn);
        this.searchEditText = (EditText) findViewById(R.id.searchaddress);
        // The first adapter wraps addressBooks itself rather than a copy, so it shows the data
        // once parseAddressBooks fills the list and the watcher replays.
        this.adapter = new AddressBookAdapter(this.addressBooks);
        this.listView.setAdapter(this.adapter);
        // The listener is attached after the adapter exists, because onTextChanged replaces
        // adapter and sets it on listView.
        this.searchEditText.addTextChangedListener(this.searchWatcher);
    }

    /**
     * Replaces the contents of addressBooks with the parsed entries. The list object is kept, so
     * adapters holding it stay valid.
     */
    public final void parseAddressBooks(JSONArray jsonArray) {
        try {
            if (this.addressBooks.size() > 0) {
                this.addressBooks.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            // JSON fields that AddressBook does not declare are ignored instead of failing the
            // whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                AddressBook addressBook = mapper.readValue(jsonArray.getJSONObject(i).toString(), AddressBook.class);
                // Duplicates, as judged by AddressBook's equals, are dropped and only the first
                // occurrence is kept.
                if (!this.addressBooks.contains(addressBook)) {
                    this.addressBooks.add(addressBook);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens one of four report activities. getYear, getMonth and getDay must not return null,
     * since intValue is called on each. The child screens get plain intent extras, while the V9
     * screens get a Bundle with control 3 and from "AddressBook".
     */
    public void toDetail(AddressBook addressBook) {
        Intent intent;
        Bundle bundle;
        // Paid members go straight to a VIP report: the child one with is_save true, or the V9 VIP
        // one for everyone else.
        if (CrashApplication.isPaidMember()) {
            if (CrashApplication.isChild(addressBook.getYear(), addressBook.getMonth(), addressBook.getDay())) {
                intent = new Intent().setClass(this.context, CountReportChildVipActivity.class);
                intent.putExtra("year", addressBook.getYear().intValue());
                intent.putExtra("month", addressBook.getMonth().intValue());
                intent.putExtra("day", addressBook.getDay().intValue());
                intent.putExtra("is_lunar", addressBook.isLunar);
                intent.putExtra("is_save", true);
                intent.putExtra("name", addressBook.name);
                startActivity(intent);
                return;
            }
            intent = new Intent().setClass(this.context, V9CountReportVipActivity.class);
            bundle = new Bundle();
            bundle.putInt("year", addressBook.getYear().intValue());
            bundle.putInt("month", addressBook.getMonth().intValue());
            bundle.putInt("day", addressBook.getDay().intValue());
            bundle.putInt("control", 3);
            bundle.putString("name", addressBook.name);
            bundle.putBoolean("is_lunar", addressBook.isLunar);
            bundle.putString("from", "AddressBook");
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        // Non-members reach a VIP screen only when all four flags (personality, interpersonal,
        // career and liunian) are set on the entry; otherwise they get the non-VIP screen.
        if (CrashApplication.isChild(addressBook.getYear(), addressBook.getMonth(), addressBook.getDay())) {
            // A fully unlocked child entry opens the VIP child report with is_save false, passing
            // the addressbook_id and an empty orderId.
            if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal() && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                intent = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
                intent.putExtra("year", addressBook.getYear().intValue());
                intent.putExtra("month", addressBook.getMonth().intValue());
                intent.putExtra("day", addressBook.getDay().intValue());
                intent.putExtra("name", addressBook.name);
                if (addressBook.isLunar) {
                    intent.putExtra("is_lunar", true);
                } else {
                    intent.putExtra("is_lunar", false);
                }
                intent.putExtra("is_save", false);
                intent.putExtra("addressbook_id", addressBook.id);
                intent.putExtra("orderId", "");
                startActivity(intent);
                return;
            }
            // A child entry that is not fully unlocked opens the basic child report with is_save
            // true, along with its id.
            intent = new Intent().setClass(this.context, CountReportChildActivity.class);
            intent.putExtra("year", addressBook.getYear().intValue());
            intent.putExtra("month", addressBook.getMonth().intValue());
            intent.putExtra("day", addressBook.getDay().intValue());
            intent.putExtra("is_lunar", addressBook.isLunar);
            intent.putExtra("is_save", true);
            intent.putExtra("name", addressBook.name);
            intent.putExtra("addressbook_id", addressBook.id);
            intent.putExtra("orderId", "");
            startActivity(intent);
        } else if (addressBook.getIsPersonality() && addressBook.getIsCareer() && addressBook.getIsInterpersonal() && addressBook.getIsLiunian()) {
            intent = new Intent().setClass(this.context, V9CountReportVipActivity.class);
            bundle = new Bundle();
            bundle.putInt("year", addressBook.getYear().intValue());
            bundle.putInt("month", addressBook.getMonth().intValue());
            bundle.putInt("day", addressBook.getDay().intValue());
            bundle.putInt("control", 3);
            bundle.putString("name", addressBook.name);
            bundle.putBoolean("is_lunar", addressBook.isLunar);
            bundle.putString("from", "AddressBook");
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            intent = new Intent().setClass(this.context, V9CountReportNVipActivity.class);
            bundle = new Bundle();
            bundle.putInt("year", addressBook.getYear().intValue());
            bundle.putInt("month", addressBook.getMonth().intValue());
            bundle.putInt("day", addressBook.getDay().intValue());
            bundle.putInt("control", 3);
            bundle.putString("orderId", "");
            bundle.putString("name", addressBook.name);
            bundle.putBoolean("is_lunar", addressBook.isLunar);
            bundle.putSerializable("addressbook_id", addressBook.id);
            bundle.putString("from", "AddressBook");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Wraps whichever list it is given: the live addressBooks or a filtered snapshot from
     * queryKey. It does not copy the list.
     */
    public class AddressBookAdapter extends BaseAdapter {
        public List<AddressBook> books;

        /**
         * books must not be null, because getCount calls size on it directly.
         */
        public AddressBookAdapter(List<AddressBook> books) {
            this.books = books;
        }

        public int getCount() {
            return this.books.size();
        }

        public Object getItem(int i) {
            return this.books.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled, so every text field that depends on the entry is reset or set here
         * rather than only at inflation.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder stored as
            // the tag, so later reuses skip findViewById.
            if (convertView == null) {
                convertView = ChooseAddressBookActivity.this.inflater.inflate(R.layout.address_book_item, null);
                holder = new ViewHolder();
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.birthdayDayText = (TextView) convertView.findViewById(R.id.birthday_day);
                holder.mimaText = (TextView) convertView.findViewById(R.id.mima);
                holder.briMonthDayText = (TextView) convertView.findViewById(R.id.bri_month_day);
                holder.afterDateYearText = (TextView) convertView.findViewById(R.id.after_date_year);
                holder.birthdayImageView = (ImageView) convertView.findViewById(R.id.birthdayimage);
                holder.photoImageView = (ImageView) convertView.findViewById(R.id.addressBookImageView);
                holder.relationshipText = (TextView) convertView.findViewById(R.id.relationship);
                // The relationship label is hidden once, when the row is created, and nothing
                // below shows it again.
                holder.relationshipText.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (this.books.size() > 0) {
                SimpleDateFormat format;
                Calendar calendar;
                final AddressBook addressBook = this.books.get(position);
                holder.nameText.setText(addressBook.name);
                // These are cleared first because the birthday branches below only fill them when
                // the birthday can be parsed; otherwise a recycled row would keep another entry's
                // values.
                holder.briMonthDayText.setText("");
                holder.birthdayDayText.setText("");
                holder.afterDateYearText.setText("");
                // The listener reads books.get(position) at click time, so it uses the adapter's
                // list and not the entry captured for drawing.
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AddressBookAdapter.this.getOuter().toDetail(AddressBookAdapter.this.books.get(position));
                    }
                });
                format = new SimpleDateFormat("yyyy-MM-dd");
                calendar = Calendar.getInstance();
                // The lunar path needs a birthday in three dash-separated parts; otherwise only
                // the lunar icon is set and the date fields stay blank.
                if (addressBook.isLunar) {
                    if (!(addressBook.birthday == null || addressBook.birthday.split("-").length != 3 || addressBook.birthday == null)) {
                        String lunarBirth = addressBook.tolunarBirthday(addressBook.birthday);
                        String nowStr = DateUtils.todayDate();
                        // Same conversion as computeBirthdayGroup: today's year with the lunar
                        // month and day, copied into a Gregorian calendar and formatted as
                        // pretStr.
                        LunarDate pretLD = new LunarDate(true, Integer.parseInt(nowStr.split("-")[0]), Integer.parseInt(lunarBirth.split("-")[1]), Integer.parseInt(lunarBirth.split("-")[2]));
                        calendar.set(Calendar.YEAR, pretLD.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, pretLD.get(Calendar.MONTH));
                        calendar.set(Calendar.DAY_OF_MONTH, pretLD.get(Calendar.DAY_OF_MONTH));
                        String pretStr = format.format(calendar.getTime());
                        String strdate = addressBook.getdateforbirthday(nowStr, pretStr, addressBook.isLunar);
                        holder.briMonthDayText.setText(addressBook.getBrithdayShort());
                        // Age at the next birthday: one more if this year's birthday has already passed.
                        String year = (Integer.parseInt(pretStr.split("-")[1]) <= Integer.parseInt(nowStr.split("-")[1]) && ((Integer.parseInt(pretStr.split("-")[1]) != Integer.parseInt(nowStr.split("-")[1]) || Integer.parseInt(pretStr.split("-")[2]) <= Integer.parseInt(nowStr.split("-")[2])) && (Integer.parseInt(pretStr.split("-")[1]) != Integer.parseInt(nowStr.split("-")[1]) || Integer.parseInt(pretStr.split("-")[2]) != Integer.parseInt(nowStr.split("-")[2])))) ? String.valueOf(Integer.parseInt(nowStr.split("-")[0]) - Integer.parseInt(lunarBirth.split("-")[0]) + 1) : String.valueOf(Integer.parseInt(nowStr.split("-")[0]) - Integer.parseInt(lunarBirth.split("-")[0]));
                        // A null from getdateforbirthday means the birthday is today. The row then
                        // shows the address_book_today string and the year-prefixed wording in
                        // place of the "later" wording.
                        if (strdate == null) {
                            strdate = ChooseAddressBookActivity.this.context.getString(R.string.address_book_today);
                            holder.afterDateYearText.setText(ChooseAddressBookActivity.this.context.getString(R.string.year) + year + ChooseAddressBookActivity.this.context.getString(R.string.address_book_birthday));
                        } else {
                            holder.afterDateYearText.setText(ChooseAddressBookActivity.this.context.getString(R.string.address_book_later) + year + ChooseAddressBookActivity.this.context.getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayText.setText(strdate);
                    }
                   holder.birthdayImageView.setImageDrawable(ChooseAddressBookActivity.this.context.getResources().getDrawable(R.drawable.icon_lunar));
                } else {
                    // Solar birthdays are used as stored, with no conversion, so birthday must be
                    // in yyyy-MM-dd form for the split indexes below.
                    if (addressBook.birthday != null) {
                        String nowStr = DateUtils.todayDate();
                        holder.briMonthDayText.setText(addressBook.getBrithdayShort());
                        String strdate =
                                addressBook.getdateforbirthday(
                                        DateUtils.todayDate(), addressBook.birthday, addressBook.isLunar);
                        // Age at the next birthday: one more if this year's birthday has already passed.
                        String year = (Integer.parseInt(addressBook.birthday.split("-")[1]) <= Integer.parseInt(nowStr.split("-")[1]) && ((Integer.parseInt(addressBook.birthday.split("-")[1]) != Integer.parseInt(nowStr.split("-")[1]) || Integer.parseInt(addressBook.birthday.split("-")[2]) <= Integer.parseInt(nowStr.split("-")[2])) && (Integer.parseInt(addressBook.birthday.split("-")[1]) != Integer.parseInt(nowStr.split("-")[1]) || Integer.parseInt(addressBook.birthday.split("-")[2]) != Integer.parseInt(nowStr.split("-")[2])))) ? String.valueOf(Integer.parseInt(nowStr.split("-")[0]) - Integer.parseInt(addressBook.birthday.split("-")[0]) + 1) : String.valueOf(Integer.parseInt(nowStr.split("-")[0]) - Integer.parseInt(addressBook.birthday.split("-")[0]));
                        if (strdate == null) {
                            strdate = ChooseAddressBookActivity.this.context.getString(R.string.address_book_today);
                            holder.afterDateYearText.setText(ChooseAddressBookActivity.this.context.getString(R.string.year) + year + ChooseAddressBookActivity.this.context.getString(R.string.address_book_birthday));
                        } else {
                            holder.afterDateYearText.setText(
                                    ChooseAddressBookActivity.this.context
                                            .getString(R.string.address_book_later)
                                            + year
                                            + ChooseAddressBookActivity.this
                                                    .context
                                                    .getString(R.string.address_book_birthday));
                        }
                        holder.birthdayDayText.setText(strdate);
                    }
                    holder.birthdayImageView.setImageDrawable(ChooseAddressBookActivity.this.context.getResources().getDrawable(R.drawable.icon_solar));
                }
                // The server-supplied g0 wins. Without it, the number is computed from the
                // birthday, reordered from yyyy-MM-dd into ddMMyyyy before being passed to
                // BirthNumerology.
                if (StringUtils.isNotBlank(addressBook.g0)) {
                    holder.mimaText.setText(addressBook.g0 + ChooseAddressBookActivity.this.context.getString(R.string.people));
                } else if (addressBook.birthday != null) {
                    // For a lunar entry this still uses the stored birthday string, not the
                    // converted lunar date.
                    String result = addressBook.birthday.split("-")[2] + addressBook.birthday.split("-")[1] + addressBook.birthday.split("-")[0];
                    BirthNumerology numerology = new BirthNumerology(result);
                    result = numerology.getCoreNumber() + "";
                    holder.mimaText.setText(result + ChooseAddressBookActivity.this.context.getString(R.string.people));
                } else {
                    holder.mimaText.setText("");
                }
                // A blank URL shows the empty-URI placeholder instead of the previous row's photo.
                if (StringUtils.isNotBlank(addressBook.getPhoto())) {
                    ChooseAddressBookActivity.this.imageLoader.displayImage(addressBook.getPhoto(), holder.photoImageView, ChooseAddressBookActivity.this.displayOptions, ChooseAddressBookActivity.this.imageLoadingListener);
                } else {
                    ChooseAddressBookActivity.this.imageLoader.displayImage(null, holder.photoImageView, ChooseAddressBookActivity.this.displayOptions);
                }
                // The header key is computed for this row and the one above it, and the header is
                // shown only where the key changes. A useful grouping therefore needs books to be
                // ordered by the same key.
                String currentAlpha = " ";
                String preAlpha;
                if (ChooseAddressBookActivity.this.sortMode == 0) {
                    currentAlpha = ChooseAddressBookActivity.this.computeInitial(this.books.get(position).pinyin);
                    // The first row compares against a single space. computeInitial never returns
                    // that, so in mode 0 the first row always shows its header.
                    if (position - 1 >= 0) {
                        preAlpha = ChooseAddressBookActivity.this.computeInitial(this.books.get(position - 1).pinyin);
                    } else {
                        preAlpha = " ";
                    }
                } else if (ChooseAddressBookActivity.this.sortMode == 1) {
                    currentAlpha = ChooseAddressBookActivity.this.computeBirthdayGroup(this.books.get(position));
                    if (position - 1 >= 0) {
                        preAlpha = ChooseAddressBookActivity.this.computeBirthdayGroup(this.books.get(position - 1));
                    } else {
                        preAlpha = " ";
                    }
                } else {
                    currentAlpha = ChooseAddressBookActivity.this.computeCreatedGroup(this.books.get(position).createdAt);
                    if (position - 1 >= 0) {
                        preAlpha = ChooseAddressBookActivity.this.computeCreatedGroup(this.books.get(position - 1).createdAt);
                    } else {
                        preAlpha = " ";
                    }
                }
                // When the key matches the previous row's, the header is hidden, so that recycled
                // rows do not keep a stale header.
                if (!preAlpha.equals(currentAlpha)) {
                    holder.alphaText.setVisibility(View.VISIBLE);
                    holder.alphaText.setText(currentAlpha);
                } else {
                    holder.alphaText.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Gives the click listener a direct route to the activity's toDetail.
         */
        private ChooseAddressBookActivity getOuter() {
            return ChooseAddressBookActivity.this;
        }
    }

    /**
     * Holds the child views of one inflated row so that getView can refill them without looking
     * them up again.
     */
    public class ViewHolder {
        public TextView afterDateYearText;
        public TextView alphaText;
        public TextView birthdayDayText;
        public ImageView birthdayImageView;
        public TextView briMonthDayText;
        public LinearLayout linearLayout;
        public TextView mimaText;
        public TextView nameText;
        public ImageView photoImageView;
        public TextView relationshipText;
    }

}
