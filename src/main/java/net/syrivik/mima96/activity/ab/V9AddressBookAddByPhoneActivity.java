/*
 * Lets the user pick phone contacts and upload them as address book entries. On creation it asks
 * for READ_CONTACTS if needed and reads birthday events synchronously into a map keyed by raw
 * contact id. It then queries phone rows asynchronously; the completion callback joins each row
 * with its birthday, drops numbers already known to CacheManager, and binds the rest to the list.
 * Row taps and the select-all button fill selectContacts, and the import button posts one request
 * per selected contact. Each reply updates the shared totalCount and importedCount counters, and
 * once every request is answered the activity finishes, setting result code 3 if any contact was
 * saved.
 */
package net.syrivik.mima96.activity.ab;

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

import app.util.AuthRequest;
import app.util.PinyinInitials;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.json.JSONObject;

import app.common.DateUtils;

import cache.CacheManager;

import app.db.Mima96DatabaseHelper;

public class V9AddressBookAddByPhoneActivity extends Activity {
    public String simpleName = getClass().getSimpleName();
    public Mima96DatabaseHelper databaseHelper = null;
    public Context context;
    public LinearLayout contentLayout;
    public ListView listView;
    public BaseAdapter adapter;
    public Button allImportButton;
    public Button importButton;
    /**
     * The adapter holds this same list by reference, so contacts removed by the import button
     * disappear on the next notifyDataSetChanged.
     */
    public List<AddressBook> contacts = new ArrayList<AddressBook>();
    /**
     * Rows marked for import; membership here decides which check icon getView draws for each row.
     */
    public List<AddressBook> selectContacts = new ArrayList<AddressBook>();
    public ImageView headerImage;

    /**
     * Tracks only the select-all button's own icon state; tapping single rows never changes it.
     */
    public boolean allSelected = false;

    /**
     * Passed to startQuery; onQueryComplete does not inspect the token.
     */
    public static final int QUERY_TOKEN = 0;
    public AsyncQueryHandler queryHandler;

    public boolean importing = false;
    public int totalCount = 0;
    public int importedCount = 0;

    public CacheManager addressBookService;
    /**
     * Raw contact id mapped to the birthday event's START_DATE text, filled by loadBirthdays and
     * read by onQueryComplete.
     */
    public HashMap<String, String> birthdayByContactId;
    /**
     * One dialog instance is reused for both the loading and the submitting message.
     */
    public ProgressDialog progressDialog;

    public PointsType pointsType;

    public Dao<AddressBook, String> addressBookDao;

    public Member currentMember;
    /**
     * Matched in onRequestPermissionsResult, so only requests made by loadContacts resume loading.
     */
    public int readContactsRequestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_add_from_phone);
         StatusBarHelper.setStatusBar(this,true);

        // The application context serves toasts, CacheManager and requests; the dialogs are built
        // with the activity itself, since they need its window.
        context = this.getApplicationContext();

        // Supplies the uid and username sent with every import request.
        currentMember = CrashApplication.getInstance().getCurrentUser();

        initViews();

        // Both must exist before loadContacts, because loadBirthdays calls queryContacts, which
        // uses queryHandler, and onQueryComplete reaches addressBookService through checkPhone.
        addressBookService = new CacheManager(context);
        queryHandler = new ContactQueryHandler(getContentResolver());

        // Shown before any permission prompt; it is dismissed by onQueryComplete, or by
        // onRequestPermissionsResult on denial.
        showDialg3();
        loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

        // Dismissing a still-showing dialog keeps it from outliving the destroyed activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events of a held key. The method returns
        // false for every key, including back after finish has been called.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Result code 3 is set only when at least one contact was saved on this screen; the
            // back button in initViews follows the same rule.
            if (importedCount > 0) {
                setResult(3);
            }
            finish();
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == readContactsRequestCode) {
            // An empty grantResults array, as from a cancelled prompt, is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadBirthdays();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "读取联系人权限禁止，请到权限管理中解除！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true below API 23 or when the permission is already held; otherwise it requests it
     * and returns false. Both branches issue the same request with code 0, which
     * onRequestPermissionsResult does not match, so a grant given there does not start loading.
     */
    public final boolean checkContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    0);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    0);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call so analytics sessions follow this activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Must run before any query completes, because onQueryComplete binds its adapter to listView.
     */
    public final void initViews() {
        listView = (ListView) findViewById(R.id.addressBookListView);
        allImportButton = (Button) findViewById(R.id.all_import_btn);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

                // This flag keeps a second tap from submitting the same selection again while a
                // batch is running. Only the final response, accepted or failed, clears it.
                // totalCount is reset on every tap made while no batch is running. Each successful
                // response compares it with importedCount to detect the last one.
                if (importing) {
                    return;
                }
                // Reset here so that a tap on an empty selection leaves no stale total behind.
                totalCount = 0;

                // With nothing selected, no request is sent and only the hint dialog appears.
                if (selectContacts.size() == 0 ) {
                    showDialg();
                } else {
                    totalCount = selectContacts.size();
                    importButton.setText("正在导入中...");
                    importing = true;
                    showDialg2();

                    AddressBook item;
                    // Each selected contact is submitted once and removed from contacts, not from
                    // selectContacts, so iterating selectContacts is not disturbed by the removal.
                    for (Iterator<AddressBook> iterator = selectContacts.iterator(); iterator.hasNext(); ) {
                        item = iterator.next();
                        ajaxSubmitForm(item);
                        contacts.remove(item);
                    }
                }
            }
        });

        allImportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button alternates between clearing the whole selection and selecting every
                // listed contact.
                if (allSelected) {
                    allSelected = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    allImportButton.setCompoundDrawables(drawable, null, null, null);
                    selectContacts.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    allSelected = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    allImportButton.setCompoundDrawables(drawable, null, null, null);
                    // Clearing before addAll keeps rows that were picked one by one from appearing
                    // twice.
                    selectContacts.clear();
                    selectContacts.addAll(contacts);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // Upper-case first letter of the text, or "#" if it does not start with a Latin letter
    public final String getSortLetter(String text) {
        if (text == null) {
            return "#";
        }
        if (text.trim().length() == 0) {
            return "#";
        }
        // Leading spaces are trimmed first, so "  bob" gives 'b' and the result is "B".
        char first = text.trim().substring(0, 1).charAt(0);
        // Only a single Latin letter passes, so "3com" and a name starting with a Han character
        // both give "#".
        if (Pattern.compile("^[A-Za-z]+$").matcher("" + first).matches()) {
            return ("" + first).toUpperCase();
        }
        return "#";
    }

    public final void loadContacts() {
        // ContextCompat performs the check on every API level, including those before runtime
        // permissions.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; loading resumes in onRequestPermissionsResult, and the
            // loading dialog stays up meanwhile.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, readContactsRequestCode);
            return;
        }

        loadBirthdays();
    }

    public final HashMap<String, String> loadBirthdays() {
        String[] event_projection = new String[]{ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Contactables.DATA};
        ContentResolver resolver = getContentResolver();
        // Runs synchronously on the calling thread, unlike the phone query, which goes through
        // queryHandler.
        Cursor event_cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                event_projection,
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " + ContactsContract.CommonDataKinds.Event.TYPE + "='" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + "'", null, null);
        // A new map is created on each call, so birthdays from an earlier call are dropped.
        birthdayByContactId = new HashMap<String, String>();

        if (event_cursor != null) {
            while (event_cursor.moveToNext()) {
                // Event.START_DATE and Contactables.DATA both name the data1 column, so this
                // lookup finds the column that was projected.
                final String date = event_cursor.getString(event_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                final String event_contact_id = event_cursor.getString(event_cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

                // Rows without a date are skipped. A later birthday row for the same raw contact
                // id overwrites an earlier one.
                if (date != null) {
                    birthdayByContactId.put(event_contact_id, date);
                }
            }
            event_cursor.close();
        }

        // Started only after the map is filled, because onQueryComplete reads it for every phone
        // row.
        queryContacts();

        return birthdayByContactId;
    }

    public final void queryContacts() {
        // The provider returns one row per phone number, so a contact with two numbers becomes two
        // list entries.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection = new String[] { "raw_contact_id", "display_name", "data1", "sort_key" };
        // Rows are ordered by the localized sort key, and onQueryComplete reads the projected
        // columns by position, 0 to 3.
        queryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    public class ContactQueryHandler extends AsyncQueryHandler {
        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A null cursor or zero rows shows the no-access message and closes the screen.
            if (cursor==null || cursor.getCount() <= 0) {
                Toast.makeText(context, getString(R.string.address_book_no_accredit), Toast.LENGTH_SHORT).show();
                finish();
            } else {

                cursor.moveToFirst();
                for( int i =0; i< cursor.getCount();i++) {
                    cursor.moveToPosition(i);
                    String raw_contact_id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    // The sort key is read but not stored; it only drives the query's ordering.
                    cursor.getString(3);

                    AddressBook addressBook = new AddressBook();
                    addressBook.name = name;
                    addressBook.pinyin = PinyinInitials.getInitial(name);
                    addressBook.tel = number;

                    // set birth
                    for(String key: birthdayByContactId.keySet()) {
                        if (raw_contact_id.equals(key)) {
                            addressBook.birthday = birthdayByContactId.get(key);
                        }
                    }

                    // 验证好友信息
                    if (!checkPhone(addressBook)) {
                        // Starts the entry in the "yes" state that toDetail toggles.
                        addressBook.username = "yes";

                        contacts.add(addressBook);
                    }

                }

                // A new adapter is created over contacts once all rows are collected, and then
                // bound in one step.
                adapter = new ContactAdapter(V9AddressBookAddByPhoneActivity.this, contacts);


                listView.setAdapter(adapter);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Caches the single button of a row view so recycled views skip findViewById.
     */
    public static class ContactViewHolder {
        public Button nameView;
    }

    public class ContactAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<AddressBook> items;

        public ContactAdapter(Context context, List<AddressBook> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            // Inflates only when the list has no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_address_book_phone_item, null);
                holder = new ContactViewHolder();
                holder.nameView = (Button) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }
            try {
                final AddressBook book = items.get(position);
                // A fresh listener is set on each bind, so a recycled view always toggles the item
                // it currently shows.
                holder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectContacts.contains(book)) {
                            int po = selectContacts.indexOf(book);
                            // Removes the first matching entry by index, so each tap toggles one
                            // occurrence.
                            selectContacts.remove(po);
                            adapter.notifyDataSetChanged();
                        } else {
                            selectContacts.add(book);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                if (selectContacts.contains(book)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.nameView.setCompoundDrawables(drawable, null, null, null);
                }
                // String.valueOf turns a null name into the text "null" before trimming.
                holder.nameView.setText(String.valueOf(book.name).trim() + " " + book.tel);
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * Builds a new list, in source order, of contacts whose name or number contains the text. An
     * empty string matches every contact, since indexOf("") returns 0; "138" matches the number
     * "13800000000".
     */
    public List<AddressBook> queryKey(String charString, List<AddressBook> contactsData) {
        List<AddressBook> contacts = new ArrayList<AddressBook>();
        for (AddressBook contact : contactsData) {
            if ((contact.name.indexOf(charString) != -1) || contact.tel.indexOf(charString) != -1 ) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Builds a listener that flips the entry's username flag between "yes" and "no" and swaps the
     * check icon of the name button inside the clicked view; selectContacts is not changed by it.
     */
    public View.OnClickListener toDetail(final AddressBook book, View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button button = (Button) v.findViewById(R.id.name);

                if (book.username.equals("yes")) {
                    book.username = "no";

                    Drawable drawable = getResources().getDrawable(R.drawable.choce_no);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());

                    button.setCompoundDrawables(drawable, null, null, null);
                    selectContacts.indexOf(book);
                } else {
                    book.username = "yes";

                    Drawable drawable = getResources().getDrawable(R.drawable.choce_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());

                    button.setCompoundDrawables(drawable, null, null, null);
                }
            }
        };
    }

    public void ajaxSubmitForm(final AddressBook form) {
        // submit to add address book
        String requestUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/create");
        Log.i("TAG", requestUrl);
        final Map params = new HashMap();

        // A missing birthday becomes today's date in yyyy-MM-dd, so every request carries a date
        // that can be parsed below.
        if (form.birthday == null) {
            form.birthday = DateUtils.currentFormatted("yyyy-MM-dd");
        }

        Log.i("TAG", form.birthday + "");

        form.g0 = form.getComputationalFormula().getCoreNumber();

        final Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.parseDateOnly(form.birthday));
        form.year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so for a birthday of 7 March 1990 it yields 2, and adding
        // 1 sends month 3.
        form.month = c.get(Calendar.MONTH) + 1;
        form.day = c.get(Calendar.DAY_OF_MONTH);

        params.put("year", String.valueOf(form.year));
        params.put("month", String.valueOf(form.month));
        params.put("day", String.valueOf(form.day));
        params.put("is_lunar", String.valueOf(form.isLunar));
        params.put("uid", String.valueOf(currentMember.getId()));
        params.put("username", String.valueOf(currentMember.getUsername()));

        // The random uuid is sent as the record id. onSuccess accepts a response only if the item
        // id echoes it, which ties each reply to its own request. It also tags the request, as a
        // new request cancels the pending ones with its tag.
        String uuid = UUID.randomUUID().toString();
        params.put("uuid", String.valueOf(uuid));
        String name = form.name;
        // Null name, pinyin and tel are sent as empty strings rather than being left out.
        params.put("name", (name == null ? "" : name));
        String pinyin = form.pinyin;
        params.put("pinyin", (pinyin == null ? "" : pinyin));
        String tel = form.tel;
        params.put("tel", (tel == null ? "" : tel));
        String source = "Android";
        params.put("source", source);

        AuthRequest request = new AuthRequest(context, Request.Method.POST, requestUrl, "addressbook_create" + uuid,
                params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Network errors count as failed imports, so the batch can still close.
                importFailed();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);

                    JSONObject rootObj = new JSONObject(response);
                    // Only code 0 counts as success; any other code shows the server message and
                    // counts as a failure.
                    if (rootObj.getInt("code") == 0) {
                        JSONObject data = rootObj.getJSONObject("data");
                        JSONObject rowObj = data.getJSONObject("item");
                        // The comparison ignores case. A reply with a missing or different id is
                        // dropped and counts as a failed one.
                        if (rowObj.has("id") && rowObj.getString("id").equalsIgnoreCase((String) params.get("uuid"))) {
                            ObjectMapper mapper = new ObjectMapper();
                            // Fields in the reply that AddressBook lacks are ignored instead of
                            // aborting the mapping.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            AddressBook addressBook = mapper.readValue(rowObj.toString(), AddressBook.class);

                            // Stored in the same CacheManager that checkPhone queries when the
                            // list loads.
                            addressBookService.save(addressBook);
                            importedCount++;
                            // Only accepted replies count. The batch closes when their number
                            // equals the selection taken at the tap, less the failed ones.
                            if (totalCount == importedCount) {
                                adapter.notifyDataSetChanged();
                                importButton.setText(getString(R.string.add_lead));
                                importing = false;

                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                Toast.makeText(context, getString(R.string.address_book_import_succeed) +importedCount+"条", Toast.LENGTH_SHORT).show();
                                setResult(3);
                                finish();
                            }
                        } else {
                            importFailed();
                        }
                    } else {
                        Toast.makeText(context, rootObj.getString("message"), Toast.LENGTH_SHORT).show();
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
     * Lowers the expected total, so the batch can close without the failed contact. With 3
     * selected, replies of success, success, failure give importedCount 2 and totalCount 3, then
     * 2, which are equal and close the batch here; if the failure came second, the final success
     * would close it in onSuccess instead.
     */
    private void importFailed() {
        totalCount -= 1;
        // The importing check keeps a failure that arrives outside a batch from closing the
        // screen.
        if (importing && totalCount == importedCount) {
            adapter.notifyDataSetChanged();
            importButton.setText(getString(R.string.add_lead));
            importing = false;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With every request failed, importedCount stays 0, so no result code is set and no
            // success toast appears.
            if (importedCount > 0) {
                Toast.makeText(context, getString(R.string.address_book_import_succeed) + importedCount + "条", Toast.LENGTH_SHORT).show();
                setResult(3);
            }
            // The screen closes after a batch even when nothing was saved.
            finish();
        }
    }

    /**
     * Shown when import is tapped with an empty selection.
     */
    public void showDialg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString( R.string.address_book_select_not));
        builder.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showDialg2() {
        if(progressDialog == null) {
            // Created only once, then reused by showDialg3 with a different message.
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }

    public void showDialg3() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.address_book_loading_book));
        // Shown from onCreate until the phone query completes or permission is denied.
        progressDialog.show();
    }

    /**
     * Delegates the duplicate check to the cache, keyed by phone number alone.
     */
    public boolean checkPhone(AddressBook book) {
        return addressBookService.containsTel(book.tel);
    }
}
