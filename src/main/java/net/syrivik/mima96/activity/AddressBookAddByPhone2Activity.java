/*
 * Lists the device's phone contacts whose numbers are not yet in the local address-book cache, and
 * uploads the ones the user picks. onCreate shows a loading dialog and calls requestContacts. Once
 * READ_CONTACTS is granted, loadBirthdays reads birthday events synchronously into birthdayMap and
 * then starts an asynchronous phone query, whose results ContactsQueryHandler turns into the
 * contacts list and its adapter. Row taps and the select-all button edit selectedBooks, and the
 * import button sends one POST per selected entry through ajaxSubmitForm. The shared counters
 * totalCount and importedCount, moved by onSuccess and importFailed, decide when a batch is over;
 * the activity then finishes, with result code 3 if anything was imported.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import app.common.DateUtils;
import app.db.Mima96DatabaseHelper;
import app.util.AuthRequest;
import app.util.PinyinInitials;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import cache.CacheManager;

public class AddressBookAddByPhone2Activity extends Activity {

    public String className = this.getClass().getSimpleName();
    public Mima96DatabaseHelper dbHelper = null;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public ListView listView;
    public Button allImportButton;
    public Button importButton;
    /**
     * Phone entries shown in the list. The adapter is built on this same list object, so entries
     * removed here disappear from the rows on the next notifyDataSetChanged.
     */
    public List<AddressBook> contacts = new ArrayList<>();
    /**
     * Entries chosen for upload, found with List.contains and so matched by AddressBook's equals.
     */
    public List<AddressBook> selectedBooks = new ArrayList<>();
    public boolean selectAll = false;
    public BaseAdapter adapter;
    public boolean importing = false;
    /**
     * Number of replies the running batch still expects. It starts at the selection size, and
     * importFailed lowers it by one for each failed entry.
     */
    public int totalCount = 0;
    /**
     * Entries confirmed and cached during this activity's life. It is never reset, so the back
     * paths also use it to decide on result code 3.
     */
    public int importedCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Birthday strings keyed by raw contact id. It is filled before the phone query starts, so
     * onQueryComplete can read it.
     */
    public HashMap<String, String> birthdayMap;
    public PointsType pointsType;
    public Context context;
    public Member currentMember;
    public CacheManager addressBookManager;
    public Dao<AddressBook, String> addressBookDao;

    public int readContactsRequestCode = 1;
    /**
     * Token handed to startQuery; onQueryComplete does not look at it, so both query starters are
     * handled alike.
     */
    public static final int QUERY_TOKEN = 0;
    public AsyncQueryHandler queryHandler;

    /**
     * Builds and sends the create request for one entry, first filling in the entry's missing
     * birthday and date fields. Replies are handled by the anonymous AuthRequest below, which
     * moves the batch counters.
     */
    public void ajaxSubmitForm(final AddressBook entity) {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/create");
        Log.i("TAG", url);
        final Map<String, String> params = new HashMap<>();

        // A contact with no birthday event is submitted with today's date in yyyy-MM-dd form, so
        // the date parsing below always has a value to read.
        if (entity.birthday == null) {
            entity.birthday = DateUtils.currentFormatted("yyyy-MM-dd");
        }
        Log.i("TAG", entity.birthday + "");
        // The core number is taken only after the birthday default above is in place.
        entity.g0 = entity.getComputationalFormula().getCoreNumber();

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1 below. For example, a birthday parsed as 15
        // March 1990 gives year 1990, month 3 and day 15.
        calendar.setTime(DateUtils.parseDateOnly(entity.birthday));
        entity.year = calendar.get(Calendar.YEAR);
        entity.month = calendar.get(Calendar.MONTH) + 1;
        entity.day = calendar.get(Calendar.DAY_OF_MONTH);

        params.put("year", String.valueOf(entity.year));
        params.put("month", String.valueOf(entity.month));
        params.put("day", String.valueOf(entity.day));
        params.put("is_lunar", String.valueOf(entity.isLunar));
        params.put("uid", String.valueOf(currentMember.getId()));
        params.put("username", String.valueOf(currentMember.getUsername()));
        // Each request gets a fresh random UUID, which onSuccess checks against the returned item
        // id. It also tags the request, as a new request cancels the pending ones with its tag.
        params.put("uuid", String.valueOf(java.util.UUID.randomUUID().toString()));
        // A null name, pinyin or tel is sent as an empty string rather than left out.
        params.put("name", entity.name != null ? entity.name : "");
        params.put("pinyin", entity.pinyin != null ? entity.pinyin : "");
        params.put("tel", entity.tel != null ? entity.tel : "");
        params.put("source", "Android");

        // Each reply path below either raises importedCount or calls importFailed, which is what
        // lets a batch reach its end.
        new AuthRequest(context,
                Request.Method.POST,
                url,
                "addressbook_create" + params.get("uuid"),
                params,
                "",
                false
        ) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                importFailed();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    // Any parse error, missing key or mapping failure below lands in the catch
                    // block and counts as a failed entry.
                    JSONObject jsonResponse = new JSONObject(response);
                    int code = jsonResponse.getInt("code");

                    if (code == 0) {
                        JSONObject result = jsonResponse.getJSONObject("data");
                        JSONObject item = result.getJSONObject("item");

                        // Only a reply whose item id equals the uuid sent with this request
                        // (compared case-insensitively) is cached and counted toward
                        // importedCount. Any other reply counts as a failed one.
                        if (item.has("id") && item.getString("id").equalsIgnoreCase(params.get("uuid"))) {
                            ObjectMapper mapper = new ObjectMapper();
                            // Unknown fields in the returned item are ignored, so extra server
                            // fields do not make the mapping throw and fail the entry.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            AddressBook newAddressBook = mapper.readValue(item.toString(), AddressBook.class);
                            // The server's returned item, not the local entity, is what gets saved
                            // to the cache.
                            addressBookManager.save(newAddressBook);

                            importedCount += 1;

                            // The button reset, dialog dismissal and finish happen once every
                            // submitted entry has come back. onError and non-zero codes never
                            // raise importedCount; importFailed takes them off totalCount.
                            if (totalCount == importedCount) {
                                adapter.notifyDataSetChanged();
                                importButton.setText(getString(R.string.add_lead));
                                importing = false;

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // The count is appended to the success message; for example, after
                                // 3 matched replies the toast shows the message followed by 3.
                                Toast.makeText(context, getString(R.string.address_book_import_succeed) + importedCount + "条", Toast.LENGTH_SHORT).show();
                                setResult(3);
                                finish();
                            }
                        } else {
                            importFailed();
                        }
                    } else {
                        // A non-zero code shows the server's message text before the entry is
                        // counted as failed.
                        Toast.makeText(context, jsonResponse.getString("message"), Toast.LENGTH_SHORT).show();
                        importFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    importFailed();
                }
            }
        };
    }

    /**
     * Takes one failed entry off the expected total and ends the batch if no reply is still
     * outstanding. Example: 3 selected, 2 already matched, then the last one fails. totalCount
     * drops from 3 to 2, equals importedCount 2, so the toast reports 2 and result 3 is set. If
     * all 3 fail, totalCount reaches 0 and equals importedCount 0, so the activity finishes with
     * no toast and no result code.
     */
    private void importFailed() {
        totalCount -= 1;
        // When no batch is running, a failure only lowers totalCount and nothing else happens.
        if (importing && totalCount == importedCount) {
            adapter.notifyDataSetChanged();
            importButton.setText(getString(R.string.add_lead));
            importing = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (importedCount > 0) {
                Toast.makeText(context, getString(R.string.address_book_import_succeed) + importedCount + "条", Toast.LENGTH_SHORT).show();
                setResult(3);
            }
            finish();
        }
    }

    /**
     * True when the cache already holds this entry's tel; onQueryComplete leaves such entries out
     * of the list.
     */
    public boolean checkPhone(AddressBook contact) {
        boolean result = addressBookManager.containsTel(contact.tel);
        return result;
    }

    /**
     * Every view here is looked up by id, so this must run after setContentView.
     */
    public final void initViews() {
        listView = (ListView) findViewById(R.id.addressBookListView);
        allImportButton = (Button) findViewById(R.id.all_import_btn);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 3 is set only when at least one entry was imported before leaving.
                if (importedCount > 0) {
                    setResult(3);
                }
                finish();
            }
        });

        importButton = (Button) findViewById(R.id.ab_import_btn);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A batch is started only when none is in flight. importing is cleared after
                // the last reply, matched or failed. totalCount is the number of replies
                // onSuccess waits for before finishing, so it is not touched while a batch is
                // in flight.
                if (importing) {
                    return;
                }
                totalCount = 0;

                if (selectedBooks.size() == 0) {
                    showDialg();
                    return;
                }

                totalCount = selectedBooks.size();
                importButton.setText("正在导入中...");
                importing = true;
                // Shows the submitting message in the shared progress dialog; it is dismissed when
                // the batch ends.
                showDialg2();
                // Entries are dropped from contacts as they are sent, so the list no longer shows
                // them once the adapter refreshes, while selectedBooks keeps them.
                for (AddressBook entity : selectedBooks) {
                    ajaxSubmitForm(entity);
                    contacts.remove(entity);
                }
            }
        });

        allImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectAll starts false while selectedBooks starts empty, so the first tap selects
                // everything and the second tap clears the selection.
                if (selectAll) {
                    selectAll = false;
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size here; otherwise the icon would have zero size.
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    allImportButton.setCompoundDrawables(drawable, null, null, null);
                    selectedBooks.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectAll = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    allImportButton.setCompoundDrawables(drawable, null, null, null);
                    // Select-all copies every current entry. Entries sent in an earlier batch were
                    // already removed from contacts and are not included.
                    selectedBooks.clear();
                    selectedBooks.addAll(contacts);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the uppercased first non-blank character when it is an ASCII letter, and "#" for
     * null, blank or any other first character. For example, " wang" gives W, "Li" gives L, and
     * "9am" gives #.
     */
    public final String getPinyinInitial(String msg) {
        if (msg == null) {
            return "#";
        }

        if (msg.trim().length() == 0) {
            return "#";
        }

        char first = msg.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(first + "").matches()) {
            return (first + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Reads birthdays synchronously, then hands the phone query to queryHandler and returns at
     * once. The returned map is complete, but the contact list arrives later in onQueryComplete.
     */
    public final HashMap<String, String> loadBirthdays() {
        String phonesKey[] = new String[]{"raw_contact_id", ContactsContract.Data.DATA1};

        // The selection keeps contact event rows of the birthday type; data1 on those rows holds
        // the date string as the contacts provider stores it.
        Cursor basicCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, phonesKey,
                "mimetype='vnd.android.cursor.item/contact_event' and " + ContactsContract.CommonDataKinds.Event.TYPE + "='" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "'", null, null);

        birthdayMap = new HashMap<>();

        if (basicCursor != null) {
            while (basicCursor.moveToNext()) {
                //Get birthday data
                String birthday = basicCursor.getString(basicCursor.getColumnIndex("data1"));
                String id = basicCursor.getString(basicCursor.getColumnIndex("raw_contact_id"));
                // Rows without a date are skipped. If one raw contact has several birthday rows,
                // the last one read wins.
                if (birthday != null)
                    birthdayMap.put(id, birthday);
            }
            basicCursor.close();
        }

        Uri PHONES_URI = Uri.parse("content://com.android.contacts/data/phones");
        String phoneKeys[] = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
        };

        // The projection order matters: onQueryComplete reads columns 0 to 3 by position as id,
        // name, number and sort key. Rows come back ordered by sort key with localized collation.
        queryHandler.startQuery(QUERY_TOKEN, null, PHONES_URI, phoneKeys, null, null, "sort_key COLLATE LOCALIZED asc");

        return birthdayMap;
    }

    /*
     * Check read contacts permission
     */
    public final boolean checkContactsPermission() {
        // Returns true when reading contacts is already allowed. Otherwise it asks for
        // READ_CONTACTS with request code 0 and returns false, so false means the answer is not
        // yet known.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Permission always granted below M
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_book_phone2);

        context = getApplicationContext();
        currentMember = CrashApplication.getInstance().getCurrentUser();

        initViews();

        // The cache manager and query handler must exist before requestContacts, because
        // loadBirthdays uses queryHandler at once and onQueryComplete calls checkPhone.
        addressBookManager = new CacheManager(context);

        queryHandler = new ContactsQueryHandler(getContentResolver());
        // The loading dialog stays up until the phone query completes or the permission is
        // refused.
        showDialg3();
        requestContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }

        // Dismissing the dialog here keeps its window from outliving the activity.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled only on its first press, finishing directly so result code 3 can be set
        // when anything was imported; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (importedCount > 0) {
                setResult(3);
            }
            finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == readContactsRequestCode) {
            // An empty grantResults, as when the request is cancelled, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBirthdays();
            } else {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Toast.makeText(context, "读取联系人权限禁止，请到权限管理中解除！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics SDK is told of the visible period through matching onStart and onStop
        // calls.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Starts the same asynchronous phone query as loadBirthdays, using Contactables.DATA1, the
     * column Phone.NUMBER also names, so onQueryComplete reads the same positions. birthdayMap is
     * not refreshed here.
     */
    public final void queryPhones() {
        Uri PHONES_URI = Uri.parse("content://com.android.contacts/data/phones");
        String phoneKeys[] = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Contactables.DATA1,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
        };

        queryHandler.startQuery(QUERY_TOKEN, null, PHONES_URI, phoneKeys, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    public final void requestContacts() {
        // When permission is requested, work resumes in onRequestPermissionsResult under
        // readContactsRequestCode, which calls loadBirthdays on a grant.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    readContactsRequestCode);
        } else {
            loadBirthdays();
        }
    }

    /**
     * Returns the entries whose name or tel contains key as a case-sensitive substring, in their
     * original order. An empty key matches every entry, since indexOf of an empty string is 0.
     */
    public List<AddressBook> queryKey(String key, List<AddressBook> addressBooks) {
        List<AddressBook> list = new ArrayList<>();
        for (AddressBook book : addressBooks) {
            if ((book.name.indexOf(key) != -1 || book.tel.indexOf(key) != -1)) {
                list.add(book);
            }
        }
        return list;
    }

    /**
     * Runs the phone query off the main thread and receives its cursor in onQueryComplete on the
     * handler's thread.
     */
    public class ContactsQueryHandler extends AsyncQueryHandler {
        public ContactsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Turns each phone row into an AddressBook, skips numbers the cache already has, then
         * builds the adapter. A null or empty cursor shows a toast and finishes the activity.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Each row is one phone number, so a contact with two numbers yields two entries.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String id = cursor.getString(0);//获取联系人id
                    String name = cursor.getString(1);//获取联系人姓名
                    String phoneNumber = cursor.getString(2);//获取联系人手机号
                    String pinyinSort = cursor.getString(3);
                    AddressBook addressBook = new AddressBook();
                    addressBook.name = name;
                    addressBook.pinyin = PinyinInitials.getInitial(name);
                    addressBook.tel = phoneNumber;
                    //Get birthday
                    for (String key : birthdayMap.keySet()) {
                        if (id.equals(key)) {
                            addressBook.birthday = birthdayMap.get(key);
                        }
                    }
                    if (!checkPhone(addressBook)) {
                        // Every listed entry gets the marker yes; toDetail flips this marker.
                        addressBook.username = "yes";
                        contacts.add(addressBook);
                    }
                }
                // The adapter is given the activity's own contacts list, so later removals from it
                // show in the rows.
                adapter = new ContactAdapter(AddressBookAddByPhone2Activity.this,
                                contacts);
                listView.setAdapter(adapter);
            } else {
                Toast.makeText(context, getString(R.string.address_book_no_accredit), Toast.LENGTH_SHORT).show();
                finish();
            }
            // The cursor is closed after both branches have finished reading it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adapter over a list it does not copy; getItemId is just the position.
     */
    public class ContactAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public List<AddressBook> contacts;

        public ContactAdapter(Context context, List<AddressBook> contacts) {
            inflater = LayoutInflater.from(context);
            this.contacts = contacts;
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated only when none is passed in, and its
            // ViewHolder travels in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_book_phone2, null);
                holder = new ViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                final AddressBook book = contacts.get(position);
                // The listener is replaced on each bind because a recycled row may have shown
                // another entry. Each tap toggles this entry in selectedBooks and redraws all
                // rows.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedBooks.contains(book)) {
                            int i = selectedBooks.indexOf(book);
                            selectedBooks.remove(i);
                            adapter.notifyDataSetChanged();
                        } else {
                            selectedBooks.add(book);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                // The icon follows selectedBooks, so select-all and per-row taps stay in step
                // after each notifyDataSetChanged.
                if (selectedBooks.contains(book)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.button.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.button.setCompoundDrawables(drawable, null, null, null);
                }

                // String.valueOf turns a null name into the text null rather than throwing.
                holder.button.setText(String.valueOf(book.name).trim() + " " + book.tel);
            } catch (Exception e) {
            }

            return convertView;
        }
    }

    public static class ViewHolder {
        public Button button;
    }

    /**
     * Tells the user nothing is selected; the positive button only dismisses the dialog.
     */
    public void showDialg() {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(getString(R.string.address_book_select_not));
        localBuilder.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        localBuilder.show();
    }

    /**
     * showDialg2 and showDialg3 share one ProgressDialog, created on first use, and differ only in
     * the message they set.
     */
    public void showDialg2() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    public void showDialg3() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.address_book_loading_book));
        progressDialog.show();
    }

    /**
     * Returns a click listener that flips the book's username marker between yes and no and swaps
     * the row icon to match. It finds the button by id inside the clicked view and leaves
     * selectedBooks unchanged.
     */
    public View.OnClickListener toDetail(final AddressBook book, View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Button button = (Button) v.findViewById(R.id.name);

                // Any marker other than yes, including no, is switched to yes.
                if (book.username.equals("yes")) {
                    book.username = "no";

                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight()
                    );
                    button.setCompoundDrawables(drawable, null, null, null);

                    selectedBooks.indexOf(book);

                } else {
                    book.username = "yes";
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);

                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight()
                    );
                    button.setCompoundDrawables(drawable, null, null, null);
                }
            }
        };
    }
}
