/*
 * Shows the signed-in user and a searchable list of address-book contacts, and returns whichever
 * one the user taps to the calling screen. The contact list comes from a local cache through
 * LoadAddressBookTask. Only when the cache is empty does requestAddressBooks fetch the list from
 * the server, and parseAddressBooks then saves each fetched entry back into the cache. The
 * addressBooks field holds the full list, while searchWatcher shows a filtered copy from queryKey
 * through a fresh adapter each time. A pick is either the own row built in initMyData or a row
 * from getView, and it is returned with result code 1 plus the "number" extra this screen was
 * started with.
 */
package net.syrivik.mima96.activity.cp;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.PhoneMasker;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import cache.CacheManager;

import app.db.Mima96DatabaseHelper;

/**
 * 选择关联通讯录联系人Activity
 */
public class V9AssociateAddressBookAddActivity extends Activity {
	private String tag = this.getClass().getSimpleName();
	private ListView listView;
	private BaseAdapter adapter;
	private EditText searchEditText;
	/**
	 * Full, unfiltered contact list. It is replaced by the cached list in LoadAddressBookTask and
	 * refilled in place by parseAddressBooks. queryKey searches it, and a blank search shows it
	 * again.
	 */
	private List<AddressBook> addressBooks = new ArrayList<AddressBook>(); // 通讯录联系人
	private AlertDialog.Builder dialogBuilder;
	private LayoutInflater inflater;
	private Mima96DatabaseHelper databaseHelper = null;
	private CacheManager store;
	private Context context = this;
	private List<String> nameList;
	/**
	 * Display options for contact and own photos: the loading image while fetching, edit_photo for
	 * an empty or failed URI, and caching in memory and on disk.
	 */
	private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageListener = new FadeInDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private View rootView;
	private ListView listView2;
	/**
	 * Phone number received in the "number" extra. It is sent back unchanged with whichever
	 * contact is picked, so it is null when the screen was started without extras.
	 */
	String phoneNumber;
	/* 当前登录人信息 */
	Member member;
	private JSONObject userInfo;
	private String userInfoJson;
	private CrashApplication app = CrashApplication.getInstance();
	/**
	 * Holds the row views looked up once per inflated item. getView stores it as the row's tag and
	 * reads it back when a row is recycled.
	 */
	public static class ViewHolder {
		public TextView name;
		public CircleImageView photo;
		public TextView unusedText;
		public ImageView birthdayImage;
		public TextView birthdayMonthDay;
		public ImageView addByPhone;
		public RelativeLayout phoneLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_cp_relation_book);
		StatusBarHelper.setStatusBar(this, true);
		// Raw JSON of the signed-in user, read here so that initMyData can parse it into member.
		userInfoJson = app.getProperty("LOCAL_USER_INFOS");
		// Must run before initMyData: the AddressBookAdapter built here sets imageOptions, which
		// initMyData uses to display the own photo.
		bindViews();
		 // The cache must exist before the load task starts on the next line, because
		 // doInBackground reads it.
		 store = new CacheManager(context);
		/* 加载通讯录联系人信息 */
		new LoadAddressBookTask().execute();
		
		Intent intent=getIntent();
		if (intent!=null && intent.getExtras()!=null) {
			phoneNumber=intent.getExtras().getString("number");
		}
		initMyData();
	}

	private void bindViews() {
		searchEditText = (EditText) findViewById(R.id.searchMima);
		listView = (ListView) findViewById(R.id.addressBookListView); // 好友列表
		adapter = new AddressBookAdapter(this, addressBooks);
		listView.setAdapter(adapter);
		/* 查询 */
		searchEditText.addTextChangedListener(searchWatcher);
       
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从缓存加载通讯录联系人信息
	 */
	private class LoadAddressBookTask extends
			AsyncTask<String, Integer, List<AddressBook>> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected List<AddressBook> doInBackground(String... params) {
			// This reads the cached list. onPostExecute puts it in the field, so the adapter built
			// in bindViews no longer sees it, and builds a new adapter over the replacement.
			return store.loadAll();
		}

		@Override
		protected void onPostExecute(List<AddressBook> result) {
			addressBooks = result;
			showAddressBooks(addressBooks);
			/* 如果缓存里面没有电话薄，再调用接口查询数据 */
			if (addressBooks.size() == 0) {
				// The server results are saved to the cache as they are parsed, so later loads,
				// including the one in onResume, find them and skip the network.
				requestAddressBooks();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Fills the header row with the signed-in user and makes that row selectable. Any parse or
	 * view error in the try block is swallowed, which leaves the header as the layout gives it and
	 * member possibly null. In that case the click handler shows the needs-birthday toast instead
	 * of returning a pick.
	 */
	public void initMyData(){
		TextView nameTextView = (TextView) findViewById(R.id.name);
		ImageView birthdayImage = (ImageView) findViewById(R.id.birthdayimage);
		TextView birthdayMonthDay = (TextView) findViewById(R.id.bri_month_day);
		CircleImageView photo = (CircleImageView) findViewById(R.id.photo);
		RelativeLayout phoneTextView = (RelativeLayout) findViewById(R.id.address_book_phone_layout);
		final ImageView addByPhone = (ImageView) findViewById(R.id.add_addressbook_by_phone);
		try {
			if (StringUtils.isNotBlank(userInfoJson)) {
				// Built from the same JSON as member, so a malformed string throws here and skips
				// all the header filling.
				userInfo = new JSONObject(userInfoJson);
				// Unknown JSON keys are ignored, so extra user fields do not stop the mapping into
				// Member.
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				member = mapper.readValue(userInfoJson, Member.class);
				nameTextView.setText(member.getName());
				getBirthDay(member, birthdayImage, birthdayMonthDay);
				// Photo precedence: first a stored photo URL resolved through
				// PhoneMasker.resolveUrl, then the gender icon for M or F in any letter case. With
				// neither, the photo view keeps whatever the layout gives it.
				if (StringUtils.isNotBlank(member.getPhoto())) {
					imageLoader.displayImage(
							PhoneMasker.resolveUrl(member.getPhoto()), photo, imageOptions, imageListener );
				} else if ("M".equals(StringUtils.upperCase(member.getGender()))) {
					photo.setImageResource(R.drawable.icon_male);
				} else if ("F".equals(StringUtils.upperCase(member.getGender()))) {
					photo.setImageResource(R.drawable.icon_female);
				}
			} else {
				// With no stored user info, the header shows the placeholder photo and no name.
				photo.setImageResource(R.drawable.edit_photo);
			}
		} catch (Exception e) {

		}
		
		phoneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The own row is returned as an AddressBook with an empty id and the member's name
				// and birthday. Without a birthday nothing is returned, and a toast explains why.
				if (member != null && member.getBirthday() != null) {
					addByPhone.setBackgroundResource(R.drawable.choce_press);
					AddressBook addressBook = new AddressBook();
					addressBook.id = "";
					addressBook.name = member.getName();
					addressBook.birthday = member.getBirthday();
					Intent data = new Intent();
					data.putExtra("addressbook", addressBook);
					data.putExtra("number",
							phoneNumber);
					// Result code 1 with the extras "addressbook" and "number"; the row click in
					// getView returns the same shape.
					setResult(1, data);
					finish();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.associate_book_select_have_birthday),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 获取阳历还是农历生日
	public void getBirthDay(Member member, ImageView birthdayImage,
			TextView birthdayMonthDay) {
		// Lunar shows the text after the last 年, e.g. 一九九〇年八月初三 gives 八月初三. It is only set when
		// the birthday has three '-' parts. Solar reads parts 1 and 2, e.g. 1990-05-12 gives
		// 05月12日, and is likewise only set for a birthday with three parts.
		if (member.getIsLunar()) {
			if (member.getBirthday() != null) {
				if (member.getBirthday().split("-").length == 3) {
					birthdayMonthDay.setText(member.getBirthdayLunar()
							.substring(member.getBirthdayLunar().lastIndexOf("年") + 1));
				}
			}
			birthdayImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_lunar));
		} else {
			if (member.getBirthday() != null && member.getBirthday().split("-").length == 3) {
				birthdayMonthDay.setText(member.getBirthday().split("-")[1] + "月"
						+ member.getBirthday().split("-")[2] + "日");
			}
			birthdayImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_solar));
		}
	}

	/**
	 * 从服务器加载通讯录联系人列表
	 */
	private void requestAddressBooks() {
		// The list URL ends with the uid from CrashApplication, and is then passed through
		// UrlBuilder.appendAppParams before the GET.
		String addressbookListUrl = "https://api.app.example/apiv3/app/a2i/addressbook/list/"
				+ CrashApplication.getInstance().getUid();
		addressbookListUrl = UrlBuilder.appendAppParams(addressbookListUrl);
		Log.i("url=", addressbookListUrl);
		new AuthRequest(context, Request.Method.GET, addressbookListUrl,
				"addressbook_list", false) {
			@Override
			public void onSuccess(String response) {
				// A response with code 0 carries the contacts in data.list; any other code shows
				// the server's message as a toast. JSON errors here, like network errors in
				// onError, are only printed, and the list stays as it was.
				Log.i("response=", response);
				try {
					JSONObject result = new JSONObject(response);
					int code = result.getInt("code");
					if (0 == code) {
						JSONArray jsonArray = result.getJSONObject("data")
								.getJSONArray("list");
						parseAddressBooks(jsonArray);
					} else {
						Toast.makeText(context, result.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * Rebuilds the full list in place from the server array. It clears addressBooks, maps each
	 * element with unknown keys ignored, skips any entry the list already contains (judged by
	 * AddressBook's equals), and saves each new entry to the cache. Because the list is cleared
	 * and refilled in place, an adapter built over it sees the change on notifyDataSetChanged. An
	 * exception part-way through keeps the entries added before it, and those are already saved.
	 */
	private void parseAddressBooks(JSONArray jsonArray) {
		try {
			addressBooks.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				AddressBook addressBook = mapper.readValue(jo.toString(),
						AddressBook.class);
				if (!addressBooks.contains(addressBook)) {
					addressBooks.add(addressBook);
					// 将联系人添加到缓存表中
					store.save(addressBook);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载联系人信息到页面
	 * 
	 * @param addressBooks 要显示的联系人
	 */
	private void showAddressBooks(List<AddressBook> addressBooks) {
		// Each call replaces the adapter rather than updating it, so the ListView shows exactly
		// the list passed in. The adapter field then points at the new adapter, which is the one
		// parseAddressBooks notifies.
		adapter = new AddressBookAdapter(V9AssociateAddressBookAddActivity.this,
				addressBooks);
		listView.setAdapter(adapter);
	}

	/* 好友通讯录列表 */
	class AddressBookAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AddressBook> addressBooks;

		/**
		 * Keeps a reference to the list it is given, so later changes to that list appear after
		 * notifyDataSetChanged. Every construction also rebuilds the activity-wide imageOptions.
		 */
		public AddressBookAdapter(Context context, List<AddressBook> addressBooks) {
			this.inflater = LayoutInflater.from(context);
			this.addressBooks = addressBooks;
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading) //
					.showImageForEmptyUri(R.drawable.edit_photo) //
					.showImageOnFail(R.drawable.edit_photo) //
					.cacheInMemory(true) //
					.cacheOnDisk(true) //
					.build();//
		}

		@Override
		public int getCount() {
			return addressBooks.size();
		}

		@Override
		public Object getItem(int i) {
			return addressBooks.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, so ids shift whenever the filtered list changes.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// The row is inflated and its views looked up only for a new row; a recycled row
			// brings its ViewHolder in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.v9_cp_relation_book_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.birthdayImage = (ImageView) convertView
						.findViewById(R.id.birthdayimage);
				holder.birthdayMonthDay = (TextView) convertView
						.findViewById(R.id.bri_month_day);
				holder.photo = (CircleImageView) convertView
						.findViewById(R.id.photo);
				holder.phoneLayout = (RelativeLayout) convertView
						.findViewById(R.id.address_book_phone_layout);
				holder.addByPhone = (ImageView) convertView
						.findViewById(R.id.add_addressbook_by_phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final AddressBook addressBook = addressBooks.get(position);
			holder.name.setText(addressBook.name);
			getBirthDay(addressBook, holder.birthdayImage,
					holder.birthdayMonthDay);
			// Every branch sets the photo, including the edit_photo fallback, so a recycled row
			// never keeps the previous contact's picture.
			if (StringUtils.isNotBlank(addressBook.getPhoto())) {
				imageLoader.displayImage(addressBook.getPhoto(),
						holder.photo, imageOptions, imageListener);
			} else if ("M".equals(StringUtils.upperCase(addressBook.gender))) {
				holder.photo.setImageResource(R.drawable.icon_male);
			} else if ("F".equals(StringUtils.upperCase(addressBook.gender))) {
				holder.photo.setImageResource(R.drawable.icon_female);
			} else {
				holder.photo.setImageResource(R.drawable.edit_photo);
			}
			final ViewHolder finalHolder = holder;
			// The listener is set again on every bind and captures this position's contact, so a
			// recycled row returns the contact it now shows.
			holder.phoneLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 返回选中的联系人
					if (addressBook.birthday != null) {
						// A contact with a birthday gets the pressed mark image and is returned
						// like the own row; one without a birthday is refused with a toast.
						finalHolder.addByPhone
								.setBackgroundResource(R.drawable.choce_press);
						Intent data = new Intent();
						data.putExtra("addressbook", addressBook);
						data.putExtra("number",
								phoneNumber);
						setResult(1, data);
						finish();
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.associate_book_select_have_birthday),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the full list and detaches the adapter so the ListView holds no rows. store is
		// dropped here, so nothing may use the cache after this point.
		addressBooks.clear();
		listView.setAdapter(null);
		adapter = null;
		store = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the cache every time the screen is shown, so on first launch both onCreate
		// and onResume start a load. The list and adapter end up with whichever result is applied
		// last.
		new LoadAddressBookTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly is notified here and in onStop, matching the span when the activity is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 模糊搜索名字
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any text with a non-whitespace character filters the list, while empty or all-space
			// text shows the full list again. Each keystroke builds a new adapter through
			// showAddressBooks.
			String keywords = s + "";
			if (StringUtils.isNotBlank(keywords)) {
				List<AddressBook> addressBooks = queryKey(keywords);
				showAddressBooks(addressBooks);
			} else {
				List<AddressBook> addressBooks = V9AssociateAddressBookAddActivity.this.addressBooks;
				showAddressBooks(addressBooks);
			}
		}
	};

	/**
	 * Keeps contacts whose name contains the keywords ignoring case, or whose pinyin contains them
	 * exactly as typed. Example: "Li" matches the name "li na" after both are lowercased, but
	 * matches pinyin only where pinyin contains "Li" with that capital.
	 */
	public List<AddressBook> queryKey(String keywords) {
		List<AddressBook> newAddressBooks = new ArrayList<AddressBook>();
		for (AddressBook addressBook : addressBooks) {
			if (addressBook.name.toLowerCase().indexOf(keywords.toLowerCase()) != -1
					|| addressBook.pinyin.indexOf(keywords) != -1) {
				newAddressBooks.add(addressBook);
			}
		}
		return newAddressBooks;
	}

	// 获取阳历还是农历生日
	public void getBirthDay(AddressBook addressBook, ImageView birthdayImage,
			TextView birthdayMonthDay) {
		// Same rules as the Member version, but the lunar text comes from getLunarBirthdayName.
		// This is called from getView with no catch. getBirthday() builds the date from year, month
		// and day and throws without them, so it is only read when the birthday field is set, as
		// the row's click handler checks.
		if (addressBook.isLunar) {
			if (addressBook.birthday != null) {
				if (addressBook.getBirthday().split("-").length == 3) {
					birthdayMonthDay.setText(addressBook.getLunarBirthdayName());
				}
			}
			// The lunar or solar icon is set whether or not any date text was set above.
			birthdayImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_lunar));
		} else {
			if (addressBook.birthday != null) {
				birthdayMonthDay.setText(addressBook.getBirthday().split("-")[1]
						+ "月" + addressBook.getBirthday().split("-")[2] + "日");
			}
			birthdayImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_solar));
		}
	}

	@Override
	public Resources getResources() {
		// 系统字体大小不影响APP字体大小
		Resources res = super.getResources();
		// Forces fontScale to 1.0 on the configuration and only updates it when the value differs.
		// For example, a system scale of 1.3 is reset to 1.0, so text keeps its layout size.
		// initMyData and getBirthDay fetch drawables through context, which is this activity, so
		// they also go through this override.
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	private Mima96DatabaseHelper getHelper() {
		// Creates the ORMLite helper on the first call and returns that same helper afterwards.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, Mima96DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
