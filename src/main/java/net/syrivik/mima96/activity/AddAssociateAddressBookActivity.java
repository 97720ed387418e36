/*
 * Lets the user pick one address book entry, or their own profile, and returns it as the activity
 * result with result code 1, the extra "addressbook" and the incoming "number" passed back
 * unchanged. An AsyncTask reads cached entries in onCreate and again in every onResume, and asks
 * the server only when the cache is empty. The server reply replaces the shared list, saves each
 * new entry to the cache and refreshes the adapter. Typing in the search box rebuilds the adapter
 * from a filtered or full list. Any pick without a birthday shows a toast and the activity stays
 * open.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cache.CacheManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import app.db.Mima96DatabaseHelper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PhoneMasker;
import util.StatusBarHelper;
import app.util.UrlBuilder;

/**
 * 选择关联的地址本
 */
public class AddAssociateAddressBookActivity extends Activity {
    /**
     * 地址本列表
     */
    public ListView listView;
    /**
     * 全局启动activity名称
     */
    public String className = getClass().getSimpleName();
    public ListView resultListView;
    public BaseAdapter adapter;
    public EditText searchInput;
    public AlertDialog.Builder dialogBuilder;
    public LayoutInflater inflater;
    public View contentView;
    public List<String> stringList;
    /**地址本数据
     *
     */
    public List<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * Stays null until getDatabaseHelper is first called.
     */
    public Mima96DatabaseHelper databaseHelper = null;
    public Context context = this;
    /**
     * Created in onCreate before the load task starts, because doInBackground reads from it;
     * onDestroy sets it back to null.
     */
    public CacheManager addressBookStore;
    public ImageLoadingListener photoConfig = new FadeInDisplayListener();
    /**
     * Set by the AddressBookAdapter constructor, so initMyData can use it only after initViews has
     * built the first adapter.
     */
    public DisplayImageOptions photoOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /** 个人信息 */
    public String localUserInfo;
    public JSONObject userJson;
    public CrashApplication app = CrashApplication.getInstance();
    /**
     * Taken from the launching intent's "number" extra and sent back untouched with whichever
     * entry is chosen.
     */
    public String phoneNumber;
    /**
     * Stays null when no profile is stored or parsing fails, and the profile row's click handler
     * then shows the toast.
     */
    public Member member;
    /**
     * 搜索输入框变化监听
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Appending "" turns the CharSequence into a String, so a null becomes "null" rather
            // than throwing.
            String name = s + "";
            // Empty or whitespace-only input shows the whole list again; any other text is matched
            // by queryKey against the current field list.
            if (StringUtils.isNotBlank(name)) {
                displayAddressBooks(queryKey(name));
            } else {
                displayAddressBooks(addressBooks);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Must run after setContentView, since it looks up views from the inflated layout; building
     * the adapter here also builds photoOptions.
     */
    public final void initViews() {
        searchInput = (EditText) findViewById(R.id.searchMima);
        listView = (ListView) findViewById(R.id.addressBookListView);
        adapter = new AddressBookAdapter(this, addressBooks);
        listView.setAdapter(adapter);
        searchInput.addTextChangedListener(searchWatcher);
        //返回
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                //响应事件
                public void onClick(View arg0) {
                    finish();
                }
            }
        );
    }

    public void getBirthDay(AddressBook addressBook, ImageView birthdayImg , TextView lunar) {
        if (addressBook.isLunar) {
            // The birthday must split on "-" into exactly three parts. Otherwise the date text is
            // left untouched, although the calendar icon below is still set. getBirthday() builds it
            // from year, month and day and throws without them, so the birthday field is checked.
            if(addressBook.birthday != null && addressBook.getBirthday().split("-").length == 3) {
                lunar.setText(addressBook.getLunarBirthdayName());
            }
            birthdayImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));
        }else{
            if(addressBook.birthday != null && addressBook.getBirthday().split("-").length == 3) {
                // A solar birthday of "1990-05-12" splits into three parts and shows as "05月12日";
                // the year is dropped.
                lunar.setText(addressBook.getBirthday().split("-")[1] + "月" + addressBook.getBirthday().split("-")[2] +"日");
            }
            birthdayImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
        }

    }

    /**
     * Holds a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        /**
     * 姓名
     */
    public TextView name;
        /**
         * 子标题
         */
    public TextView subtitle;
        /**
         * 生日和农历的图片
         */
    public ImageView birthdayImage;
        /**
         * 生日和农历
         */
    public TextView briMonthDay;
        /**
         * 头像
         */
    public CircleImageView photo ;
        /**
         * 选择地址本的布局
         */
        public RelativeLayout phoneLayout ;
        /**
         * 选择地址本的图标
         */
        public ImageView addByPhone ;

    }

    /**
     * 地址本适配器
     *
     */
    public class AddressBookAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        /**
         * This adapter's own list reference: getCount and getView read it, so a new adapter from
         * displayAddressBooks can show a list other than the activity's field.
         */
        public List<AddressBook> addressBooks;

        public AddressBookAdapter(Context context, List<AddressBook> addressBooks) {
            inflater = LayoutInflater.from(context);
            this.addressBooks = addressBooks;
            // Writes the activity's shared photoOptions field, so every new adapter rebuilds it: a
            // loading placeholder, edit_photo for an empty or failed URI, and caching in memory
            // and on disc.
            photoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.edit_photo).showImageOnFail(R.drawable.edit_photo).cacheInMemory(true).cacheOnDisc(true).build();
        }

        @Override
        public int getCount() {
            return addressBooks.size();
        }

        @Override
        public Object getItem(int position) {
            return addressBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflate and look up the child views only for a new row; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.associate_book_item, null);

                holder = new ViewHolder();

                convertView.setTag(holder);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.birthdayImage = (ImageView) convertView.findViewById(R.id.birthdayimage);
                holder.briMonthDay = (TextView) convertView.findViewById(R.id.bri_month_day);
                holder.photo = (CircleImageView) convertView.findViewById(R.id.photo);
                holder.phoneLayout = (RelativeLayout) convertView.findViewById(R.id.address_book_phone_layout);
                holder.addByPhone = (ImageView) convertView.findViewById(R.id.add_addressbook_by_phone);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AddressBook addressBook = addressBooks.get(position);

            holder.name.setText(addressBook.name);
            getBirthDay(addressBook, holder.birthdayImage, holder.briMonthDay);
            // Photo choice in order: the entry's photo URL, then gender "M" or "F" in any case,
            // otherwise edit_photo; every branch sets an image, so a recycled row never keeps the
            // previous picture.
            if (StringUtils.isNotBlank(addressBook.getPhoto())) {
                imageLoader.displayImage(addressBook.getPhoto(), holder.photo, photoOptions, photoConfig);
            } else if("M".equals(StringUtils.upperCase(addressBook.gender))){
                holder.photo.setImageResource(R.drawable.icon_male);
            }else if("F".equals(StringUtils.upperCase(addressBook.gender))){
                holder.photo.setImageResource(R.drawable.icon_female);
            }else{
                holder.photo.setImageResource(R.drawable.edit_photo);
            }

            // A final copy is needed because the anonymous listener below cannot capture the
            // non-final holder.
            final ViewHolder clickHolder = holder;
            // The listener is set again on every bind, so a recycled row always acts on the entry
            // now shown in it.
            holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only entries with a birthday can be chosen; the chosen row's icon switches
                    // to the pressed image before the activity closes.
                    if (addressBook.birthday != null) {
                        clickHolder.addByPhone.setBackgroundResource(R.drawable.choce_press);
                        Intent intents = new Intent();
                        intents.putExtra("addressbook", addressBook);
                        intents.putExtra("number", phoneNumber);
                        setResult(1, intents);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.associate_book_select_have_birthday), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 模糊查询
     */
    public List<AddressBook> queryKey(String key) {
        // Names match case-insensitively, but pinyin must contain the key as typed: "Wa" matches
        // the name "wang", while pinyin must hold "Wa" with that exact case.
        List<AddressBook> result = new ArrayList<AddressBook>();
        for (AddressBook item : addressBooks) {
            if (item.name.toLowerCase().indexOf(key.toLowerCase()) != -1
                    || item.pinyin.indexOf(key) != -1) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initViews and initMyData look up views, and
        // the cache must exist before the load task runs.
        this.setContentView(R.layout.associate_book);
        // 透明状态栏
        StatusBarHelper.setStatusBar(this, true);
        localUserInfo = app.getProperty("LOCAL_USER_INFOS");
        initViews();
        addressBookStore = new CacheManager(context);
        new AddressBookLoadTask().execute();

        Intent intent = getIntent();
        if(intent != null && intent.getExtras() !=null){
            phoneNumber = intent.getExtras().getString("number");
        }
        // Runs after initViews so that photoOptions has already been built by the first adapter.
        initMyData();

    }

    public void initMyData(){

        // The user's own profile is shown as a fixed row above the list, using the same view ids
        // as the list rows.
        TextView name = (TextView) findViewById(R.id.name);
        ImageView birthdayImage = (ImageView) findViewById(R.id.birthdayimage);
        TextView bribrth = (TextView) findViewById(R.id.bri_month_day);
        CircleImageView photo =(CircleImageView) this.findViewById(R.id.photo);
        final RelativeLayout phoneLayout = (RelativeLayout)findViewById(R.id.address_book_phone_layout);
        final ImageView addByPhone = (ImageView)findViewById(R.id.add_addressbook_by_phone);

        try {
            if(StringUtils.isNotBlank(localUserInfo)){
                // Parsing into a JSONObject first means malformed JSON throws here, before Jackson
                // reads it.
                userJson = new JSONObject(localUserInfo);
                ObjectMapper objectMapper = new ObjectMapper();
                // Properties in the stored JSON that Member does not declare are ignored instead
                // of failing the read.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                member = objectMapper.readValue(localUserInfo, Member.class);
                name.setText(member.getName());
                getBirthDay(member,birthdayImage,bribrth);

                if(StringUtils.isNotBlank(member.getPhoto())){
                    // Unlike the list rows, the profile photo path goes through
                    // PhoneMasker.resolveUrl before loading.
                    imageLoader.displayImage(PhoneMasker.resolveUrl(member.getPhoto()), photo, photoOptions,photoConfig);
                }else if("M".equals(StringUtils.upperCase(member.getGender()))){
                    photo.setImageResource(R.drawable.icon_male);
                }else if("F".equals(StringUtils.upperCase(member.getGender()))){
                    photo.setImageResource(R.drawable.icon_female);
                }
            }else{
                photo.setImageResource(R.drawable.edit_photo);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile can be chosen only once it parsed and has a birthday.
                if(member != null && member.getBirthday() != null ){
                    addByPhone.setBackgroundResource(R.drawable.choce_press);
                    AddressBook addressBook = new AddressBook() ;
                    // The entry built here has an empty id and carries only the profile's name and
                    // birthday.
                    addressBook.id = "";
                    addressBook.name = member.getName();
                    addressBook.birthday = member.getBirthday();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("addressbook",addressBook);
                    resultIntent.putExtra("number",phoneNumber);
                    setResult(1,resultIntent);
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.associate_book_select_have_birthday),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the real resources but forces fontScale to 1, so text in this screen ignores the
     * system font size setting.
     */
    @Override
    public Resources getResources()
    {
        /*
         * 禁止系统字体大小变化调整
         */
        Resources res = super.getResources();
        if (res != null)
        {
            Configuration config = res.getConfiguration();
            if (config != null)
            {
                // Updates the configuration only when the scale differs, so later calls do no
                // extra work.
                if (config.fontScale != 1)
                {
                    // 非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * The first call obtains the helper from OrmLite's OpenHelperManager; later calls return the
     * same instance.
     */
    public final Mima96DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            //获得数据库帮助类实例，OrmLite提供的获得helper的方法
            databaseHelper = OpenHelperManager.getHelper(this, Mima96DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 从服务器中读取到本地
     */
    public final void requestAddressBookList(){
        // The URL is the user's uid appended to the list endpoint, plus the app's common query
        // parameters from UrlBuilder.
        String url = UrlBuilder.appendAppParams("https://api.app-service.example/apiv3/app/a2i/addressbook/list/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        // The request object is not kept; its callbacks below handle the reply.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false){
            @Override
            public void onError(VolleyError error) {
                // A network error is only printed, so the list stays empty.
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Code 0 means success and the entries are under data.list; any other code
                    // shows the server's message as a toast.
                    if (code == 0) {
                        JSONArray dataJson = json.getJSONObject("data").getJSONArray("list");
                        loadAddressBooks(dataJson);
                    } else {
                        Toast.makeText(AddAssociateAddressBookActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Malformed JSON or a missing key is only printed and leaves the list as it
                    // was.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 读取生成地址本对象
     */
    public final void loadAddressBooks(JSONArray addressBookJson) {
        try {
            // Clears the field list in place, so an adapter already holding this same list object
            // sees the new contents.
            addressBooks.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int l = addressBookJson.length();
            for (int i = 0; i < l; i++) {
                JSONObject item = addressBookJson.getJSONObject(i);
                AddressBook addressBook = objectMapper.readValue(item.toString(), AddressBook.class);
                // Duplicates, as decided by AddressBook.equals, are skipped; each new entry is
                // also saved to the cache so the next load finds it without a request.
                if (!addressBooks.contains(addressBook)) {
                    addressBooks.add(addressBook);
                    addressBookStore.save(addressBook);
                }
            }
            // An exception partway through skips this notify, although entries added before it
            // stay in the list and in the cache.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 将从服务器读取到本地的地址本进行现实
     */
    public final void displayAddressBooks(List<AddressBook> addressBooks) {
        // A new adapter is set rather than notifying the old one, so filtering never changes the
        // activity's full list.
        adapter = new AddressBookAdapter(AddAssociateAddressBookActivity.this, addressBooks);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the list and detaching the adapter before the cache is dropped leaves the list
        // view with no data to bind.
        addressBooks.clear();
        listView.setAdapter(null);
        adapter = null;
        addressBookStore = null;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-reads the cache on every resume, so on first launch the task runs twice, once here
        // and once from onCreate.
        new AddressBookLoadTask().execute();

    }

    @Override
    public void onStart(){
        super.onStart();
        // The Countly session is started here and ended in onStop, so the two calls stay paired
        // with visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Takes no parameters; it reads the local cache in the background and hands the list to
     * onPostExecute on the main thread.
     */
    public class AddressBookLoadTask extends AsyncTask<String, Integer, List<AddressBook>> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public List<AddressBook> doInBackground(String... params) {
            // Reads the local cache first; onPostExecute puts it in the field and only asks the
            // server when the cache is empty. The server reply arrives later and refills the list
            // through loadAddressBooks, so onPostExecute shows only what the cache held.
            return addressBookStore.loadAll();
        }

        @Override
        public void onPostExecute(List<AddressBook> result) {
            // The cached list replaces the field, so later searches and loadAddressBooks work on
            // this list.
            addressBooks = result;
            displayAddressBooks(addressBooks);
            // An empty cache triggers the server request; a non-empty one is shown as is with no
            // refresh from the server.
            if(addressBooks.size() ==0){
            //本地没有数据时就从服务器读取
                requestAddressBookList();
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    public void getBirthDay(Member member, ImageView birthdayImg , TextView lunar) {
        if (member.getIsLunar()) {
            if(member.getBirthday() != null && member.getBirthday().split("-").length == 3) {
                // Shows the text after the last "年": "庚午年五月十二" becomes "五月十二", and with no "年" the
                // index -1 plus 1 gives 0, so the whole string is shown.
                lunar.setText(member.getBirthdayLunar().substring(member.getBirthdayLunar().lastIndexOf("年") + 1));
            }
            birthdayImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));
        }else{
            if(member.getBirthday() != null && member.getBirthday().split("-").length == 3) {
                // Same as the AddressBook version: "1990-05-12" shows as "05月12日".
                lunar.setText(member.getBirthday().split("-")[1] + "月" + member.getBirthday().split("-")[2] +"日");
            }
            birthdayImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
        }

    }

}
