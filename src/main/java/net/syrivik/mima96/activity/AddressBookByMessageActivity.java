/*
 * Lets the user pick a contact for a birthday message and returns it to the caller.
 * LoadAddressBooksTask reads all contacts from CacheManager off the main thread into the
 * addressBooks field and then binds them to the list, once from onCreate and again on every
 * onResume. The search box filters that field through queryKey on each text change, and
 * bindAdapter replaces the adapter with each new list. Tapping a row checks that the contact has a
 * phone number and a birthday, then sets result code 2 with the contact under the "addressbook"
 * extra and finishes.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import util.StatusBarHelper;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

import org.apache.commons.lang.StringUtils;

import app.adapter4.FilterAdapter;
import app.db.Mima96DatabaseHelper;

import cache.CacheManager;

public class AddressBookByMessageActivity extends Activity {
    public String className = this.getClass().getSimpleName();
    public Mima96DatabaseHelper databaseHelper = null;
    public ListView listView;
    public AlertDialog.Builder dialogBuilder;
    public Context context = this;
    public BaseAdapter adapter;
    /**
     * getView overwrites this for each row it binds, so it holds the most recently rendered row,
     * not the one the user tapped.
     */
    public AddressBook selectedAddressBook;
    public FilterAdapter dataHelper;
    public EditText searchEdit;
    public LayoutInflater inflater;
    public ListView resultListView;
    public CacheManager addressBookHelper;
    /**
     * Full list from the last load. It is written on the background thread in doInBackground and
     * read on the main thread by the search watcher and queryKey.
     */
    public List<AddressBook> addressBooks;
    public View view;
    public List<String> phoneNumbers;
    public String keyword;
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // String form of the current field text. The other two callbacks are empty, so
            // filtering runs once per edit.
            String query = s + "";
            // isNotBlank is false for empty or whitespace-only text, so typing only spaces shows
            // the full list instead of filtering on them.
            if (!StringUtils.isNotBlank(query)) {
                //show full data
                bindAdapter(addressBooks);
            } else {
                // Filtering always starts from the full loaded list, not from the rows currently
                // shown, so deleting characters widens the results again.
                List<AddressBook> notes = queryKey(query);
                bindAdapter(notes);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associate_book);
        StatusBarHelper.setStatusBar(this,true);

        // 初始化View
        this.bindViews();
        this.addressBookHelper = new CacheManager(context);
        // onResume runs a second load right after this, so the first launch loads the contacts
        // twice.
        new LoadAddressBooksTask().execute();
    }

    public class LoadAddressBooksTask extends AsyncTask<String, Integer, List<AddressBook>> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public List<AddressBook> doInBackground(String... params) {
            // loadAll runs on the background thread, and the field is assigned here rather than in
            // onPostExecute.
            AddressBookByMessageActivity.this.addressBooks = addressBookHelper.loadAll();
            return AddressBookByMessageActivity.this.addressBooks;
        }

        @Override
        public void onPostExecute(List<AddressBook> addressBooks) {
            // Binds the full field and replaces any filtered list. Text already in the search box
            // is not applied again, so after a load or a resume the list can show everything while
            // a search term is still visible.
            bindAdapter(AddressBookByMessageActivity.this.addressBooks);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * bind views
     */
    public final void bindViews() {
        searchEdit = (EditText) findViewById(R.id.searchMima);
        listView = (ListView) findViewById(R.id.addressBookListView);
        searchEdit.addTextChangedListener(searchWatcher);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressBookByMessageActivity.this.finish();
            }
        });
    }

    /**
     * 获取数据库帮助类
     */
    public final Mima96DatabaseHelper getDatabaseHelper() {
        // Opened on the first call and reused for the rest of the activity's life.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, Mima96DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Each call creates a fresh adapter. The list passed in must not be null, because getCount
     * calls size on it.
     */
    public final void bindAdapter(List<AddressBook> addressBooks) {
        adapter = new AddressBookAdapter(this, addressBooks);
        listView.setAdapter(adapter);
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
        new LoadAddressBooksTask().execute();
    }

    public class AddressBookAdapter extends BaseAdapter {
        public List<AddressBook> items;

        public LayoutInflater inflater;

        public AddressBookAdapter(Context context, List<AddressBook> items) {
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
            // The position doubles as the id, so the same contact gets different ids in the full
            // and the filtered lists.
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag, so the child-view lookups run
            // only when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.associate_book_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.phoneLayout = (RelativeLayout) view.findViewById(R.id.address_book_phone_layout);
                holder.addByPhoneView = (ImageView) view.findViewById(R.id.add_addressbook_by_phone);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            selectedAddressBook = items.get(pos);
            // The click listener captures this final local copy, so each row's listener acts on
            // its own contact even after the field above changes.
            final AddressBook addressBook = selectedAddressBook;
            AddressBookByMessageActivity.ViewHolder viewHolder = holder;
            holder.nameView.setText(selectedAddressBook.name);
            // 点击整行选择联系人
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // A null or whitespace-only phone number blocks the selection with a
                        // centered toast; the birthday is checked only after the number passes.
                        if( addressBook.tel == null || addressBook.tel.trim().length() == 0) {
                            ToastUtil.showCenterToast(context, getString(R.string.address_book_wish__no_null_phone));
                        } else {
                            if(addressBook.birthday == null){
                                Toast.makeText(getApplicationContext(), getString(R.string.associate_book_select_have_birthday), Toast.LENGTH_SHORT).show();
                            } else {
                                // Shows the row's selection icon as pressed just before the screen
                                // closes.
                                viewHolder.addByPhoneView.setBackgroundResource(R.drawable.choce_press);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("addressbook", addressBook);
                                // Result code 2 is a plain number, not RESULT_OK, so the caller
                                // must check for 2. The extra key "addressbook" is all lower case,
                                // unlike the "addressBook" key used when starting the message
                                // screen.
                                setResult(2, resultIntent);
                                finish();
                            }
                        }
                    }
            });
            return view;
        }
    }

    /**
     * Holds one row's child views so getView can skip the lookups on recycled rows.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public ImageView addByPhoneView;
        public RelativeLayout phoneLayout;
    }

    /**
     * Case-sensitive substring match on name or pinyin. Before addressBooks is loaded it returns
     * an empty list, and every contact must have a non-null name and pinyin.
     */
    public List<AddressBook> queryKey(String key) {
        // Builds a new list on each call and keeps the loaded order; for example, the key "zh"
        // keeps every contact whose name or pinyin contains exactly "zh".
        List<AddressBook> addressBooks = new ArrayList<AddressBook>();
        if (this.addressBooks == null) {
            return addressBooks;
        }
        for (AddressBook addressBook : this.addressBooks) {
            if (addressBook.name.indexOf(key) != -1
                    ||
                    addressBook.pinyin.indexOf(key) != -1) {
                addressBooks.add(addressBook);
            }
        }
        return addressBooks;
    }
}
