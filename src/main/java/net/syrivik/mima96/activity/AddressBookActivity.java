/*
 * Shows the user's contacts on a three-page ViewPager: two list pages built from one shared list
 * (addressBooks), each with its own adapter, sort mode and self header, plus a page for backing up
 * and restoring contacts. onCreate reads the stored user JSON into member and wires the views. For
 * non-guests it then calls addressBookList, which fills addressBooks and the CacheManager through
 * saveListFromJson, orders the list with sortList and rebinds through resetListHeaders and
 * bindListAdapter. Searching, the filter popup, pull-to-refresh and the refresh broadcast all
 * re-enter that same sort-and-rebind path. currentTab, sortMode1, sortMode2, sortAscending and
 * refreshing are shared state that every path reads.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapter4.AddressBookAdapter;
import app.adapter4.AddressBookAdapter2;
import app.adapter4.FilterAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cache.CacheManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Products;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.util.QuickAlphabeticBar;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

import app.util.AddressBookOrder;
import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.DiffDaysComparator;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PinyinAddressBookComparator;
import app.util.PinyinInitials;
import app.util.UrlBuilder;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Activity holding the contact pages; HandlerLeak is suppressed for the inner handler used by
 * showToast.
 */
@SuppressLint("HandlerLeak")
public class AddressBookActivity extends Activity {
	public String logTag = this.getClass().getSimpleName();
	/**
	 * Passed to requestPermissions in dialCompanyPhone and matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSION_REQUEST_CODE = 1; // 授权请求
	public List<OrderApp> orderApps;
	/**
	 * Stays null until the ViewPager instantiates page 2, which creates it on the main looper;
	 * showToast posts to it, so toasts need that page to have been built.
	 */
	public Handler handler = null;

	public TextView nameView, afterDateYearView, relationshipView, liunianNameView;
	public TextView liunianMimaView, briMonthDayView, birthdayDayView,
			liunianBirthdayText, liunianDateView, liunianDayLabel;
	public TextView mimaView;
	public TextView newFriendView1, newFriendView2, tagView1, tagView2;
	public ListView listView1;
	public BaseAdapter adapter;
	public DisplayImageOptions imageOptions;
	public ImageView birthdayIconView, liunianBirthdayIconView;
	public CircleImageView avatarView, liunianAvatarView;
	public Button tab1Button, tab2Button, tab3Button;
	/**
	 * Guard for server reloads: swipe listeners and refreshReceiver set it before calling
	 * refreshList, which sees it, clears it and fetches from the server instead of re-sorting
	 * locally.
	 */
	public boolean refreshing;
	/**
	 * Mirrors the selected ViewPager page (0, 1 or 2) and decides which list, adapter, sort mode
	 * and filter labels are used.
	 */
	public int currentTab = 0;
	/**
	 * Raw JSON of the logged-in user read from the app property LOCAL_USER_INFOS; when blank, the
	 * bind methods fall back to member's cover path.
	 */
	public String localUserInfo;
	/**
	 * Parsed form of localUserInfo; supplies birthday, code, photoM and birth fields to the header
	 * binders, toDetail and shareCountReport.
	 */
	public JSONObject memberJson;
	/**
	 * Filter position chosen on tab 0: 0 pinyin, 1 days until birthday, 2 and 3 AddressBookOrder
	 * variants; also passed to the adapter.
	 */
	public int sortMode1 = 0;
	/**
	 * Same as sortMode1 but for tab 1; the two tabs keep separate modes while sorting the same
	 * list.
	 */
	public int sortMode2 = 0;
	public int pagerIndex = 0;
	/**
	 * 存放所有联系人
	 */
	public List<AddressBook> addressBooks = new ArrayList<AddressBook>();
	public LayoutInflater inflater;
	public ListView listView2;
	/**
	 * 自动图片加载
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayListener = new FadeInDisplayListener();
	/**
	 * Row for the user's own entry on tab 1; bindListAdapter adds it as a list header for
	 * non-guests, so every rebind must remove it first.
	 */
	public View liunianContactHeaderView;
	/**
	 * Same own-entry row for tab 0's listView1, with the same remove-before-rebind rule.
	 */
	public View contactHeaderView;

	public ViewPager viewPager;
	public List<View> pageViews;
	public AlertDialog.Builder dialogBuilder;
	public AlertDialog buyDialog;
	public Context context;
	public TextView titleView;
	public TextView fastPositionView;
	/**
	 * Local contact store; loadAll feeds the backups and onActivityResult, and save stores each
	 * server or restored contact.
	 */
	public CacheManager addressBookDb;
	public Member member;
	public CrashApplication crashApp = CrashApplication.getInstance();
	public ImageButton backButton;
	public View extraView;
	public LinearLayout extraLayout;
	public AddressBook addressBookItem;
	public ArrayList<Products.ProductDetail> productDetails;

	public SwipeRefreshLayout refreshLayout1;
	public SwipeRefreshLayout refreshLayout2;
	public QuickAlphabeticBar fastScroller;
	public ProgressDialog progressDialog;
	public EditText searchEdit;
	/**
	 * 生年数理
	 */
	public String[] typeNames = { "", "创新领导型", "沟通合作型", "热情表现型", "规划稳定型",
			"自由冒险型", "完美智慧型", "人缘博学型", "梦想责任型", "丰富乐享型" };
	/**
	 * 类型特质
	 */
	public String[] traitDescriptions = {
			"",
			"领导、创造、自信、创新、独立。",
			"沟通、温和、有耐性、犹豫不决、优柔寡断。",
			"行动、表达、威信、积极、任性。",
			"策划、聪明、稳定、悲观、单刀直入。",
			"方向、幽默感、自由自在、固执、猜疑。",
			"智慧、忠诚、财富、浪费、挑剔。",
			"人缘、博学、分析、迟缓、冷淡。",
			"责任、权利、亲善、压力、野心。",
			"机会、足智多谋、认可、正直、贪心。" };

	/**
	 * 标签
	 */
	public String tagListKey = "tagList";
	/**
	 * Tag map handed to AddressBookAdapter on tab 0; rebuilt from preferences on every bind.
	 */
	public HashMap<String, String> tagInfo;
	public PopupWindow sortPopup;
	public ImageButton filterButton;
	public ImageButton addButton;
	/**
	 * Built on the first filter click and reused afterwards, with filterItems refilled in place.
	 */
	public PopupWindow filterPopup;
	public View filterView;
	public ListView filterListView;
	/**
	 * Always four labels; the first shows the current pinyin direction and the fourth depends on
	 * the tab.
	 */
	public List<String> filterItems;
	public FilterAdapter filterAdapter;
	public int selectedIndex;
	/**
	 * Direction for pinyin sorting (mode 0), shared by both tabs; each tap on filter position 0
	 * flips it.
	 */
	public boolean sortAscending = false;

	/**
	 * 搜索框的字符监听
	 */
	public TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Concatenation turns the CharSequence into a String, so text passed in as null
			// becomes "null".
			String keyword = s + "";
			if (StringUtils.isNotBlank(keyword)) {
				if (null != listView2 && null != liunianContactHeaderView) {
					listView2.removeHeaderView(liunianContactHeaderView);
				}
				if (null != listView1 && null != contactHeaderView) {
					listView1.removeHeaderView(contactHeaderView);
				}
				bindListAdapter(queryKey(keyword));
			} else {
				resetListHeaders();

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
	public MyFragmentTabHost tabHost;

	/**
	 * 标签页点击监听
	 * 
	 */
	public class TabClickListener implements View.OnClickListener {

		public int index;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(this.index);
		}

	}

	/**
	 * 页面改变监听
	 * 
	 */
	public class PageChangeListener implements
			ViewPager.OnPageChangeListener {
		// 滚动状态改变
		@Override
		public void onPageScrollStateChanged(int state) {
			System.out.println("onPageScrollStateChanged = " + state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			System.out.println("onPageScrolled = " + position + ", " + positionOffset + ", "
					+ positionOffsetPixels);
		}

		// 选中页面
		@Override
		public void onPageSelected(int position) {
			// Set first because sortList and bindListAdapter, reached through resetListHeaders,
			// branch on currentTab.
			currentTab = position;
			System.out.println("onPageSelected = " + position);
			// The drawable goes in the bottom compound slot of the selected tab's button to mark
			// it; the other buttons are cleared.
			Drawable photo = getResources().getDrawable(R.drawable.b);
			// 调用setBounds()这个方法,必须调用, 否则无效
			photo.setBounds(0, 0, photo.getMinimumWidth(),
					photo.getMinimumHeight());
			switch (position) {
			case 0:
				tab1Button.setCompoundDrawables(null, null, null,
						photo);
				tab2Button.setCompoundDrawables(null, null, null, null);
				tab3Button.setCompoundDrawables(null, null, null, null);
				searchLayout1.setVisibility(View.VISIBLE);
				searchLayout2.setVisibility(View.GONE);
				filterButton.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				// Clearing the search fires searchTextWatcher, which already rebinds the list; the
				// sort and second rebind below then show it in this tab's order.
				searchEdit.setText("");
				// Tab 0 uses sortMode1 while tab 1 uses sortMode2, so switching tabs re-sorts the
				// shared list.
				sortList(sortMode1);
				resetListHeaders();
				break;
			case 1:
				tab1Button.setCompoundDrawables(null, null, null,
						null);
				tab2Button.setCompoundDrawables(null, null, null,
						photo);
				tab3Button.setCompoundDrawables(null, null, null, null);
				searchLayout1.setVisibility(View.GONE);
				searchLayout2.setVisibility(View.VISIBLE);
				filterButton.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.setText("");
				sortList(sortMode2);
				resetListHeaders();
				break;
			case 2:
				// The backup page has no list, so the tab 1 self header is removed and search,
				// filter and fast scroller are hidden without any rebind.
				listView2.removeHeaderView(liunianContactHeaderView);
				searchEdit.setVisibility(View.GONE);
				tab1Button.setCompoundDrawables(null, null, null,
						null);
				tab2Button.setCompoundDrawables(null, null, null, null);
				tab3Button.setCompoundDrawables(null, null, null,
						photo);
				searchLayout1.setVisibility(View.GONE);
				searchLayout2.setVisibility(View.GONE);
				filterButton.setVisibility(View.GONE);
				fastScroller.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 备份联系人到服务器
	 * 
	 */
	public final void uploadBackup() {
		// Status 1 makes showToast post a runnable that shows nothing; only status 0 displays
		// text.
		showToast(1, null);
		final List<AddressBook> list = addressBookDb.loadAll();
		if (null != list && list.size() > 0) {
			for (AddressBook addressBook : list) {
				// Owner id is written into each record before serialisation so the uploaded JSON
				// carries it.
				addressBook.userid = member.getId();
			}

			String url = UrlBuilder
					.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/addressbook/backups/"
							+ member.getId());
			JSONArray array = new JSONArray();

			int len = list.size();
			for (int start = 0; start < len; start++) {
				try {
					// If Jackson or the JSONObject parse fails, objectJSON stays an empty object
					// and is still added, so the array keeps one entry per contact.
					JSONObject objectJSON = new JSONObject();
					StringWriter sw = new StringWriter();
					ObjectMapper mapper = new ObjectMapper();
					AddressBook book = list.get(start);
					try {
						mapper.writeValue(sw, book);
						objectJSON = new JSONObject(sw.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					array.put(objectJSON);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// POST 请求
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
					url, array.toString(),
					new Response.Listener<JSONObject>() {
						// 请求成功
						@Override
						public void onResponse(JSONObject result) {
							try {
								Log.i("result", result.toString());
								// Code 0 means the server accepted the backup; otherwise its
								// message is toasted.
								if (result.getInt("code") == 0) {
									showToast(0, getString(R.string.address_book_backups_done));
									SharedPreferences sp = context
											.getSharedPreferences(
													"addressbookbackup", 0);
									SharedPreferences.Editor editor = sp
											.edit();
									// Marks the backup as done so the automatic backupToServer in
									// onCreate is not repeated.
									editor.putBoolean("backup", true);
									editor.commit();
								} else {
									Toast.makeText(context,
											result.getString("message"), Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						// 请求失败
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});

			// Queued on the application's shared Volley queue; the listeners run after the
			// response arrives.
			CrashApplication.getHttpQueue().add(req);
		} else {
			showToast(0, getString(R.string.address_book_no_backups));
		}
	}

	/**
	 * 初始化按钮
	 */
	public final void initTabButtons() {
		tab1Button = this
				.findViewById(R.id.address_book_tab1);
		tab2Button = this
				.findViewById(R.id.address_book_tab2);
		tab3Button = this
				.findViewById(R.id.address_book_tab3);
		tab1Button.setOnClickListener(new TabClickListener(0));
		tab2Button.setOnClickListener(new TabClickListener(1));
		tab3Button.setOnClickListener(new TabClickListener(2));
	}



	/**
	 * 初始化分页与列表头部
	 */
	public final void initPagerAndHeaders() {
		viewPager = this
				.findViewById(R.id.vPager);
		// 初始化头部
		inflater = getLayoutInflater();
		listHeaderView1 = inflater.inflate(R.layout.address_book_header,
				null);
		listHeaderView2 = inflater.inflate(R.layout.address_book_header,
				null);
		newFriendView1 = listHeaderView1
				.findViewById(R.id.newfriend);
		newFriendView2 = listHeaderView2
				.findViewById(R.id.newfriend);
		tagView1 = listHeaderView1
				.findViewById(R.id.tag);
		tagView2 = listHeaderView2
				.findViewById(R.id.tag);
		searchLayout1 = listHeaderView1
				.findViewById(R.id.search);
		searchLayout2 = listHeaderView2
				.findViewById(R.id.search);
		newFriendView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests are sent to the login activity with a warning; only logged-in users reach
				// the add-friend screen.
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					// Records a Countly ADD_CONTACTS event with source newFriends; the top-bar add
					// button sends the same event with source plus.
					Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					segmentation.put("countlySource", "newFriends");
					Countly.sharedInstance()
							.events()
							.recordEvent("ADD_CONTACTS", segmentation, 1);
					Intent addIntent = new Intent(context,
							NewFriendActivity.class);
					startActivity(addIntent);
				}
			}
		});
		newFriendView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CrashApplication.isGuester()) {

					Toast.makeText(
							context,
							context.getResources()
									.getString(
											R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					segmentation.put("countlySource", "newFriends");
					Countly.sharedInstance()
							.events()
							.recordEvent("ADD_CONTACTS", segmentation, 1);
					Intent addIntent = new Intent(context,
							NewFriendActivity.class);
					startActivity(addIntent);
				}
			}
		});
		tagView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Intent tagIntent = new Intent(context,
							TagActivity.class);
					startActivity(tagIntent);
				}
			}
		});
		tagView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Intent tagIntent = new Intent(context,
							TagActivity.class);
					startActivity(tagIntent);
				}
			}

		});

		// Page order 0, 1, 2 must match TabClickListener indexes, onPageSelected cases and
		// ViewPagerAdapter.instantiateItem.
		pageViews = new ArrayList<>();

		View mulu = inflater
				.inflate(R.layout.address_book_liunian, null);
		pageViews.add(mulu);
		View mulu2 = inflater
				.inflate(R.layout.address_book_liunian, null);
		pageViews.add(mulu2);
		View fengmian = inflater
				.inflate(R.layout.address_book_backup, null);
		pageViews.add(fengmian);

		// Both list pages inflate the same layout, so each list and refresh layout is looked up
		// inside its own page root.
		listView1 = (ListView) mulu.findViewById(R.id.addressBookListView);
		refreshLayout1 = (SwipeRefreshLayout) mulu.findViewById(R.id.swipe_refresh_layout_list);
		refreshLayout1.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(logTag, "onRefresh: ");
				// Setting refreshing before refreshList routes it to a server reload; a pull
				// during a reload in progress is ignored.
				if (!refreshing) {
					refreshing = true;
					refreshList(sortMode1);
				}
			}
		});
		listView2 = (ListView) mulu2.findViewById(R.id.addressBookListView);
		refreshLayout2 = (SwipeRefreshLayout) mulu2.findViewById(R.id.swipe_refresh_layout_list);
		refreshLayout2.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(logTag, "onRefresh: ");
				if (!refreshing) {
					refreshing = true;
					refreshList(sortMode2);
				}
			}
		});
		// Header rows are added before any adapter is set, which older ListView versions require;
		// these headers stay for the activity's life.
		listView1.addHeaderView(listHeaderView1);
		listView2.addHeaderView(listHeaderView2);

		// 绑定Adapter
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// 绑定监听器
		viewPager.setCurrentItem(currentTab);
		// The listener is attached after setCurrentItem, so selecting the initial page does not
		// run onPageSelected.
		viewPager.setOnPageChangeListener(new PageChangeListener());

	}

	/**
	 * ViewPagerAdapter
	 * 
	 */
	public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

		public List<View> views;

		// 构造方法，参数是我们的页卡，这样比较方便。
		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		// 获得页卡数
		@Override
		public int getCount() {
			return views.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			View contactBookView = views.get(position);
			System.out.println("instantiateItem = " + position);
			switch (position) {
			case 0:
				// Page 0 shows the user's own row with the stored code; page 1 shows it with the
				// yearly number from getNineyear.
				bindSelfInfo();
				break;
			case 1:
				bindFriendInfo();
				break;
			case 2:
				// The main-looper handler is created here, so showToast works only after this page
				// has been instantiated.
				handler = new Handler(AddressBookActivity.this.context
						.getMainLooper());
				progressBar = (ProgressBar) contactBookView
						.findViewById(R.id.progressBar);
				contactBookView.findViewById(R.id.operationFromPhone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CrashApplication.isGuester()) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.activity_login_warning),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									LoginByWxActivity.class);
							startActivity(intent);
						} else {
							// The guest check blocks both restore and upload, since both use
							// member's id in the URL.
							recoverFromBackup();
						}
					}
				});
				contactBookView.findViewById(R.id.operation).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CrashApplication.isGuester()) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.activity_login_warning),
											Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									LoginByWxActivity.class);
							startActivity(intent);
						} else {
							uploadBackup();
						}
					}
				});
				contactBookView.findViewById(R.id.about_company_phone)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Goes through the permission check in dialCompanyPhone before
								// placing the call.
								dialCompanyPhone("4000000000");
							}
						});

				break;

			}
			return views.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the same view object it
			// added.
			return (view == object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager restores no page state of its own.
			return null;
		}

	}

	/**
	 * 绑定自己的联系人
	 * 
	 */
	public final void bindSelfInfo() {
		relationshipView.setText(getString(R.string.addressbook_oneself));
		// 通用加载
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.edit_photo)
				.showImageOnFail(R.drawable.edit_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		try {
			JSONObject memberJSON = null;
			if (StringUtils.isNotBlank(localUserInfo)) {
				memberJSON = new JSONObject(localUserInfo);
				memberJson = memberJSON;
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				member = mapper.readValue(localUserInfo, Member.class);
				this.nameView.setText(member.getName());
				getBirthDay(member, birthdayIconView, briMonthDayView);
				String getdateforbirthday = getdateforbirthday(
						DateUtils.todayDate(),
						memberJSON.getString("birthday"));
				// True only when the birthday's month and day fall strictly before today's in the
				// calendar year: month 3 against today's month 6 is true, the same month with day
				// 5 against day 20 is true, and the same month and day is false.
				boolean isbirthcome = Integer.parseInt(member.getBirthday().split("-")[1])<=Integer.parseInt(DateUtils.todayDate().split("-")[1])&&(Integer.parseInt(member.getBirthday().split("-")[1])!=Integer.parseInt(DateUtils.todayDate().split("-")[1])||Integer.parseInt(member.getBirthday().split("-")[2])<=Integer.parseInt(DateUtils.todayDate().split("-")[2]))&&(Integer.parseInt(member.getBirthday().split("-")[1])!=Integer.parseInt(DateUtils.todayDate().split("-")[1])||Integer.parseInt(member.getBirthday().split("-")[2])!=Integer.parseInt(DateUtils.todayDate().split("-")[2]));
				// Today's year minus the birth year, plus one when isbirthcome is true; a
				// difference of 30 becomes 31 once this year's birthday has passed.
				int ninedate =  (isbirthcome)?(Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(memberJSON.getString("birthday").split("-")[0])+1):Integer.parseInt(DateUtils.todayDate().split("-")[0]) - Integer.parseInt(member.getBirthday().split("-")[0]);
				// A null from getdateforbirthday means today is the birthday, so the count is
				// replaced by the today text and the label changes.
				if (getdateforbirthday == null) {
					getdateforbirthday = "今";
					this.afterDateYearView.setText("天生日");
				} else {
					this.afterDateYearView.setText("天后生日");
				}
				birthdayDayView.setText(getdateforbirthday);
				mimaView.setText(memberJSON.getString("code"));
				// A photoM without "http" is a path on the image host; a full URL is used as is,
				// and a blank one shows the empty-URI placeholder edit_photo.
				if (StringUtils.isNotBlank(memberJSON.getString("photoM"))
						&& memberJSON.getString("photoM").indexOf("http") == -1) {
					ImageLoader.getInstance().displayImage(
							"https://oss.sample-app.example"
									+ memberJSON.getString("photoM"),
							avatarView, imageOptions);
				} else {
					ImageLoader.getInstance().displayImage(
							memberJSON.getString("photoM"), avatarView,
							imageOptions);
				}
			} else {
				// 异步加载头像
				imageLoader.displayImage(member.getCoverPath(), avatarView,
						this.imageOptions, this.imageDisplayListener);
				 
			}
		} catch (Exception e) {
			// Constructing the anonymous AuthRequest is the only step taken; its callbacks handle
			// the reply.
			String url = UrlBuilder
					.appendAppParams("https://api.sample-app.example/apiv3/app/uc/member/info/v9/getFull/"
							+ CrashApplication.getInstance().getUid());
			// GET 请求
			new AuthRequest(context, Request.Method.GET, url, "", false) {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject resultJson = new JSONObject(response);
						JSONObject jsonObject = resultJson
								.getJSONObject("data");
						String userJson = jsonObject.getString("user");
						ObjectMapper mapper = new ObjectMapper();
						// The deputy flag sits beside user in data, so it is copied into the user
						// object before mapping to Member.
						if (!jsonObject.isNull("isSubcompanyDeputy")) {
							JSONObject user = jsonObject.getJSONObject("user");
							user.put("isSubcompanyDeputy",
									jsonObject.getBoolean("isSubcompanyDeputy"));
							userJson = user.toString();
						}
						// Unknown server fields are ignored instead of failing the mapping.
						mapper.configure(
								DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);
						member = mapper.readValue(userJson, Member.class);

						// 异步加载头像
						imageLoader.displayImage(member.getCoverPath(),
								avatarView, imageOptions,
								imageDisplayListener);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
				}
			};
		}
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));

	}

	/**
	 * 拨打电话封装
	 * 
	 * @param mobile
	 */
	public final void callNumber(String mobile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + mobile));
		startActivity(intent);
	}

	/**
	 * 反射拨打电话
	 * 
	 * @param number
	 *            手机号码
	 */
	public final void dialByReflection(String number) {
		Method method = null;
		try {
			method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Object iTelephony = method.invoke(telephonyManager);
			Method dial = iTelephony.getClass().getDeclaredMethod("dial",
					String.class);
			dial.invoke(iTelephony, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定流年页中自己的信息
	 * 
	 */
	public final void bindFriendInfo() {
		// 通用加载
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.edit_photo)
				.showImageOnFail(R.drawable.edit_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();
		try {
			
			if (StringUtils.isNotBlank(localUserInfo)) {
				memberJson = new JSONObject(localUserInfo);
				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				member = mapper.readValue(localUserInfo, Member.class);
				if (null == member) {
					Log.i("TAG", member.getName());
					if (!NetworkUtils.isNetworkAvailable(context)) {
						return;
					}
					String url = UrlBuilder
							.appendAppParams("https://api.sample-app.example/apiv3/app/uc/member/info/v9/getFull/"
									+ CrashApplication.getInstance().getUid());
					// GET 请求
					new AuthRequest(context, Request.Method.GET, url,
							"addressbook_getFull", false) {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject resultJson = new JSONObject(
										response);
								JSONObject jsonObject = resultJson
										.getJSONObject("data");
								String userJson = jsonObject.getString("user");
								if (!jsonObject.isNull("isSubcompanyDeputy")) {
									JSONObject user = jsonObject
											.getJSONObject("user");
									user.put("isSubcompanyDeputy",
											jsonObject.getBoolean("isSubcompanyDeputy"));
									userJson = user.toString();
								}
								
								ObjectMapper mapper = new ObjectMapper();
								mapper.configure(
										DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
										false);
								member = mapper.readValue(userJson, Member.class);
								// Inside the callback the freshly mapped member fills the same
								// fields as the non-null branch below.
								liunianNameView.setText(member.getName());
								getBirthDay(member, liunianBirthdayIconView,
										liunianBirthdayText);
								// getNineyear reads member's birthdayName, so member must be
								// assigned before this line.
								liunianMimaView.setText(getNineyear());

								String todayDate = DateUtils.todayDate();
								String getdateforbirthday = getdateforbirthday(
										DateUtils.todayDate(),
										memberJson.getString("birthday"));
								
								boolean isbirthcome = Integer.parseInt(memberJson.getString("birthday").split("-")[1])<=Integer.parseInt(todayDate.split("-")[1])&&(Integer.parseInt(memberJson.getString("birthday").split("-")[1])!=Integer.parseInt(todayDate.split("-")[1])||Integer.parseInt(memberJson.getString("birthday").split("-")[2])<=Integer.parseInt(todayDate.split("-")[2]))&&(Integer.parseInt(memberJson.getString("birthday").split("-")[1])!=Integer.parseInt(todayDate.split("-")[1])||Integer.parseInt(memberJson.getString("birthday").split("-")[2])!=Integer.parseInt(todayDate.split("-")[2]));
								int ninedate = (isbirthcome)?(Integer.parseInt(DateUtils
										.todayDate().split("-")[0])
										- Integer.parseInt(memberJson
												.getString("birthday").split(
														"-")[0])+1):Integer.parseInt(todayDate.split("-")[0])- Integer.parseInt(memberJson
														.getString("birthday").split(
																"-")[0]);

								if (getdateforbirthday == null) {
									getdateforbirthday = "今";
									liunianDayLabel.setText("天生日");
								} else {
									liunianDayLabel.setText("天后生日");
								}
								liunianDateView.setText(getdateforbirthday);
								if (StringUtils.isNotBlank(memberJson
										.getString("photoM"))
										&& memberJson.getString("photoM")
												.indexOf("http") == -1) {
									ImageLoader.getInstance().displayImage(
											"https://oss.sample-app.example"
													+ memberJson
															.getString("photoM"),
											liunianAvatarView, imageOptions);
								} else {
									ImageLoader.getInstance().displayImage(
											memberJson.getString("photoM"),
											liunianAvatarView, imageOptions);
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

				} else {
					// Normal path: member mapped from local JSON, with birthday and photo read
					// from memberJson.
					liunianNameView.setText(member.getName());
					getBirthDay(member, liunianBirthdayIconView,
							liunianBirthdayText);
					liunianMimaView.setText(getNineyear());

					String todayDate = DateUtils.todayDate();
					String getdateforbirthday = getdateforbirthday(
							DateUtils.todayDate(),
							memberJson.getString("birthday"));
					// Same strictly-before test as in bindSelfInfo, using memberJson's birthday.
					boolean isbirthcome = Integer.parseInt(memberJson.getString("birthday").split("-")[1])<=Integer.parseInt(todayDate.split("-")[1])&&(Integer.parseInt(memberJson.getString("birthday").split("-")[1])!=Integer.parseInt(todayDate.split("-")[1])||Integer.parseInt(memberJson.getString("birthday").split("-")[2])<=Integer.parseInt(todayDate.split("-")[2]))&&(Integer.parseInt(memberJson.getString("birthday").split("-")[1])!=Integer.parseInt(todayDate.split("-")[1])||Integer.parseInt(memberJson.getString("birthday").split("-")[2])!=Integer.parseInt(todayDate.split("-")[2]));
					int ninedate = (isbirthcome)?(Integer.parseInt(DateUtils
							.todayDate().split("-")[0])
							- Integer.parseInt(memberJson
									.getString("birthday").split("-")[0])+1):Integer.parseInt(todayDate.split("-")[0])- Integer.parseInt(memberJson
											.getString("birthday").split("-")[0]);

					if (getdateforbirthday == null) {
						getdateforbirthday = "今";
						liunianDayLabel.setText("天生日");
					} else {
						liunianDayLabel.setText("天后生日");
					}
					liunianDateView.setText(getdateforbirthday);
					if (StringUtils.isNotBlank(memberJson.getString("photoM"))
							&& memberJson.getString("photoM").indexOf("http") == -1) {
						ImageLoader.getInstance().displayImage(
								"https://oss.sample-app.example"
										+ memberJson.getString("photoM"),
								liunianAvatarView, imageOptions);
					} else {
						ImageLoader.getInstance().displayImage(
								memberJson.getString("photoM"),
								liunianAvatarView, imageOptions);
					}
				}
			} else {
				// 异步加载头像
				imageLoader.displayImage(member.getCoverPath(),
						liunianAvatarView, this.imageOptions,
						this.imageDisplayListener);
				 
			}

		} catch (Exception e) {
			// On any failure the avatar still loads: member's cover path if member exists,
			// otherwise an empty URI that shows the edit_photo placeholder.
			if (null != member) {
				imageLoader.displayImage(member.getCoverPath(),
				liunianAvatarView, this.imageOptions,
				this.imageDisplayListener);
						
			} else {
				imageLoader.displayImage("", liunianAvatarView,
				this.imageOptions, this.imageDisplayListener);
			}
		}
		imageLoader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
	}

	/**
	 * 根据年区间与生日计算生日数理对象
	 * 
	 * @param yearWindow
	 * @param birthday
	 * @return
	 */
	public final BirthNumerology parseBirthDate(String yearWindow, String birthday) {
		String[] numbers = yearWindow.split("/");
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dff = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			dff.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			dff.parse(birthday);
			cal.setTime(dff.parse(birthday));

		} catch (Exception e) {
		}

		int windowYear = Integer.parseInt(numbers[1]);
		int shengchenMounth = cal.get(Calendar.MONTH);
		int shengchenDay = cal.get(Calendar.DATE);
		Calendar windowDate = Calendar.getInstance();
		windowDate.set(windowYear, shengchenMounth, shengchenDay);
		return new BirthNumerology(windowDate.getTime());
	}

	/**
	 * 计算年区间中间年份与生日年份之差
	 * 
	 * @param yearWindow
	 * @param birthDay
	 * @return
	 */
	public final int getYearDifference(String yearWindow, String birthDay) {
		String[] numbers = yearWindow.split("/");
		Calendar cal = Calendar.getInstance();
		try {
			DateFormat dff = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			dff.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			dff.parse(birthDay);
			cal.setTime(dff.parse(birthDay));

		} catch (Exception e) {
		}

		int birthYear = cal.get(Calendar.YEAR);
		int centreYear = Integer.parseInt(numbers[1]);
		return centreYear - birthYear;
	}

	/**
	 * 从服务器加载通讯录
	 */
	public final void addressBookList() {
		// 请求通讯录
		String url = UrlBuilder
				.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/addressbook/list/"
						+ crashApp.getUid());
		// GET 请求
		new AuthRequest(context, Request.Method.GET, url,
				"addressbook_list", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				refreshLayout1.setRefreshing(false);
				refreshLayout2.setRefreshing(false);
			}

			/**
			 * 通讯录解析
			 */
			@Override
			public void onSuccess(String respponse) {
				try {
					JSONObject jsonObject = new JSONObject(respponse);
					refreshLayout1.setRefreshing(false);
					refreshLayout2.setRefreshing(false);
					if (jsonObject.getInt("code") == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray array = data.getJSONArray("list");
						// Replaces addressBooks in full before sorting, so local-only entries are
						// dropped from the visible list.
						saveListFromJson(array);
						if (currentTab == 0) {
							sortList(sortMode1);
						} else {
							sortList(sortMode2);
						}
						resetListHeaders();
					} else {
						Toast.makeText(AddressBookActivity.this.context,
								jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					refreshLayout1.setRefreshing(false);
					refreshLayout2.setRefreshing(false);
				}
			}
		};
	}

	/**
	 * 读取标签
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public List<HashMap<String, String>> getInfo(Context context, String key) {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		SharedPreferences sp = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
		int size = sp.getInt("list_size", 0);
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < size; i++) {
			String entry = sp.getString(key + i, null);
			String[] tag = entry.split(":");
			if (tag.length == 2) {
				map.put(tag[0], tag[1]);
			}
		}
		data.add(map);
		return data;
	}

	/**
	 * 初始化
	 * 
	 */
	public final void initTopBar() {
		fastPositionView = this.findViewById(R.id.fast_position);
		fastScroller = this.findViewById(R.id.fast_scroller);
		addButton = findViewById(R.id.addressbook_add_btn);
		filterButton = findViewById(R.id.filter_btn);
		titleView = this.findViewById(R.id.codeTxtAppTitle);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// First click builds the popup with position 0 selected; later clicks refill the
				// same items list and select the tab's stored sort mode.
				if (filterPopup == null) {
					LayoutInflater lay = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					filterView = lay.inflate(R.layout.filter, null);
					filterListView = (ListView) filterView
							.findViewById(R.id.lvGroup);
					// Tab 0's fourth item is the character sort and other tabs get the yearly
					// sort; sortList's case 3 branches on currentTab the same way.
					if (currentTab == 0) {
						filterItems = new ArrayList<>();
						// The first label reflects the current direction, so it changes after each
						// toggle.
						if (sortAscending) {
							filterItems.add(getString(R.string.address_book_1_up));
						} else {
							filterItems
									.add(getString(R.string.address_book_1_down));
						}
						filterItems.add(getString(R.string.address_book_2));
						filterItems.add(getString(R.string.address_book_3));
						filterItems.add(getString(R.string.address_charact_sort));
					} else {
						filterItems = new ArrayList<>();
						if (sortAscending) {
							filterItems.add(getString(R.string.address_book_1_up));
						} else {
							filterItems
									.add(getString(R.string.address_book_1_down));
						}
						filterItems.add(getString(R.string.address_book_2));
						filterItems.add(getString(R.string.address_book_3));
						filterItems.add(getString(R.string.address_liunian_sort));
					}
					filterAdapter = new FilterAdapter(context, filterItems);
					filterAdapter.setSelectedPosition(0);
					filterListView.setAdapter(filterAdapter);
					filterAdapter.notifyDataSetChanged();

					// The 290x320 size is replaced at once by full width and content height.
					filterPopup = new PopupWindow(filterView, 290, 320);
					filterPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
					filterPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

				} else {
					filterItems.clear();
					if (currentTab == 0) {
						if (sortAscending) {
							filterItems.add(getString(R.string.address_book_1_up));
						} else {
							filterItems
									.add(getString(R.string.address_book_1_down));
						}
						filterItems.add(getString(R.string.address_book_2));
						filterItems.add(getString(R.string.address_book_3));
						filterItems.add(getString(R.string.address_charact_sort));
						filterAdapter.setSelectedPosition(sortMode1);
					} else {
						if (sortAscending) {
							filterItems
									.add(getString(R.string.address_book_1_up));
						} else {
							filterItems.add(getString(R.string.address_book_1_down));
						}
						filterItems.add(getString(R.string.address_book_2));
						filterItems.add(getString(R.string.address_book_3));
						filterItems.add(getString(R.string.address_liunian_sort));
						filterAdapter.setSelectedPosition(sortMode2);
					}
					filterAdapter.notifyDataSetChanged();
				}
				filterPopup.setFocusable(true);
				filterPopup.setOutsideTouchable(true);
				filterPopup.setTouchable(true);
				// A background drawable lets the focusable popup close on outside touches on older
				// platform versions.
				filterPopup.setBackgroundDrawable(new BitmapDrawable());
				int windowPos[] = new int[2];
				v.getLocationOnScreen(windowPos);
				int height = v.getHeight();
				// x holds the screen y of the button's bottom edge, so the top-gravity popup opens
				// just below the button.
				int x = windowPos[1] + height;
				filterPopup.showAtLocation(v,
						Gravity.TOP, 0, x);
				filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Stores the choice for the current tab; tab 2 stores nothing because the
						// filter is hidden there.
						if (currentTab == 0) {
							sortMode1 = position;
						} else {
							if (currentTab == 1) {
								sortMode2 = position;
							}
						}
						// Choosing position 0 flips sortAscending before sorting, so tapping it
						// again reverses the pinyin order for both tabs.
						if (position == 0) {
							if (sortAscending) {
								sortAscending = false;
							} else {
								sortAscending = true;
							}

						}
						sortList(position);
						resetListHeaders();
						filterAdapter.setSelectedPosition(position);
						filterAdapter.notifyDataSetChanged();
						if (filterPopup != null) {
							filterPopup.dismiss();
						}
					}
				});
			}
		});
		// Same guest rule as the header shortcuts; the analytics source here is plus.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					segmentation.put("countlySource", "plus");
					Countly.sharedInstance()
							.events()
							.recordEvent("ADD_CONTACTS", segmentation, 1);
					Intent addIntent = new Intent(context,
							NewFriendActivity.class);
					startActivity(addIntent);
				}
			}
		});
	}

	/**
	 * Only PERMISSION_REQUEST_CODE is handled: a grant places the call, and a denial or empty
	 * result shows the permission-disabled toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 用户同意授权
				callNumber("4000000000");
			} else {
				// 用户拒绝授权
				Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request 1 returning result 1, 2 or 3 reloads contacts from the local cache (guests get an
	 * empty list) and rebinds without re-sorting, so cache order is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && (resultCode == 1 || resultCode == 2||resultCode == 3)) {
			addressBooks.clear();
			if (!CrashApplication.isGuester()) {
				addressBooks.addAll(addressBookDb.loadAll());
			}
			resetListHeaders();
		}
	}

	/**
	 * Order matters: context is set before CacheManager and network checks use it, both self rows
	 * are inflated before findHeaderViews reads them, findHeaderViews runs before initTopBar uses
	 * backButton, and the pager is built before the first server reload binds lists.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book);
		localUserInfo = crashApp.getProperty("LOCAL_USER_INFOS");
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action.add_refresh");
			// A registration failure is printed and the activity continues; onDestroy unregisters
			// and catches the failure when nothing was registered.
			registerReceiver(refreshReceiver, filter, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.context = this;

		try {
			if (StringUtils.isNotBlank(localUserInfo)) {
				ObjectMapper mapper = new ObjectMapper();
				JSONObject jsonObject = new JSONObject(localUserInfo);
				mapper.configure(
						DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
						false);
				// Unknown fields are ignored; a parse failure leaves member null and is only
				// printed.
				member = mapper.readValue(jsonObject.toString(), Member.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchEdit = findViewById(R.id.searchaddress);
		searchEdit.addTextChangedListener(searchTextWatcher);
		// Self rows for both lists are inflated once here and reused as list headers on every
		// rebind.
		contactHeaderView = getLayoutInflater().inflate(
				R.layout.address_book_item, null, true);
		liunianContactHeaderView = getLayoutInflater().inflate(
				R.layout.address_book_liunian_item, null, true);
		addressBookDb = new CacheManager(context);

		tabHost = this.findViewById(android.R.id.tabhost);
		initTabButtons();
		findHeaderViews();
		initTopBar();
		if (NetworkUtils.isNetworkAvailable(context)) {
			SharedPreferences sp = context.getSharedPreferences(
					"addressbookbackup", Context.MODE_PRIVATE);
			// A missing key counts as true, so the automatic backup runs only when false has been
			// stored explicitly.
			if (!sp.getBoolean("backup", true)) {
				backupToServer();
			}
		}
		initPagerAndHeaders();

		// Guests never fetch from the server and keep an empty list.
		if (!CrashApplication.isGuester())
			addressBookList();
	}

	/**
	 * 计算距离下次生日的天数，当天生日返回null
	 * 
	 * @param today
	 * @param birthdate
	 * @return
	 */
	public String getdateforbirthday(String today, String birthdate) {
		int todayYear = Integer.parseInt(today.split("-")[0]);
		int todayMonth = Integer.parseInt(today.split("-")[1]);
		int todayDay = Integer.parseInt(today.split("-")[2]);
		int birthYear = Integer.parseInt(birthdate.split("-")[0]);
		int birthMonth = Integer.parseInt(birthdate.split("-")[1]);
		int birthDay = Integer.parseInt(birthdate.split("-")[2]);
		if (todayMonth == birthMonth && todayDay == birthDay) {
			return null;
		}
		if (todayYear >= birthYear) {
			if (todayMonth < birthMonth) {
				birthdate = todayYear + "-" + birthMonth + "-" + birthDay;
			} else if (todayMonth > birthMonth) {
				birthdate = (todayYear + 1) + "-" + birthMonth + "-" + birthDay;
			} else if (todayMonth == birthMonth) {
				if (birthDay < todayDay) {
					birthdate = (todayYear + 1) + "-" + birthMonth + "-" + birthDay;
				} else if (birthDay > todayDay) {
					birthdate = todayYear + "-" + birthMonth + "-" + birthDay;
				}
			}
		}
		return DateUtils.daysBetween(today, birthdate);
	}

	@JsonIgnore
	public String getNineyear() {
		// MONTH is zero-based, so 9 means October.
		// From October on, the window centres on next year.
		int centreYear = Calendar.getInstance().get(Calendar.YEAR);
		if (Calendar.getInstance().get(Calendar.MONTH) >= 9) {
			centreYear++;
		}
		// Builds "c-9/c/c+9"; a centre year of 2025 gives "2016/2025/2034".
		String yearWindow = (centreYear - 9) + "/" + centreYear + "/" + (centreYear + 9);
		// Assumes birthdayName has a four-digit year at 0-3, a two-digit month at 5-6 and the day
		// from index 8 on, and rebuilds it as "yyyy-MM-dd".
		String birthdate = member.getBirthdayName().substring(0, 4) + "-" + member.getBirthdayName().substring(5, 7) + "-" + member.getBirthdayName().substring(8);
		getYearDifference(yearWindow, birthdate);
		// The reported number comes from BirthNumerology for the birthday placed in the window's
		// middle year.
		return parseBirthDate(yearWindow, birthdate).getCoreNumber();
	}

	/**
	 * 重新加载联系人
	 * 
	 * @param sortMode
	 */
	public final void refreshList(int sortMode) {
		addressBookDb.loadAll();
		if (refreshing) {
			refreshing = false;
			if (!CrashApplication.isGuester()) {
				addressBookList();
			}
			return;
		}
		sortList(sortMode);
		resetListHeaders();
	}

	/**
	 * 排序
	 * 
	 * @param sortMode
	 */
	public final void sortList(final int sortMode) {

		switch (sortMode) {
		case 0:
			PinyinAddressBookComparator comparator = new PinyinAddressBookComparator(sortAscending);
			Collections.sort(addressBooks, comparator);
			break;
		case 1:
			DiffDaysComparator diffDaysComparator = new DiffDaysComparator();
			Collections.sort(addressBooks, diffDaysComparator);
			break;
		case 2:
			AddressBookOrder order = new AddressBookOrder(2);
			Collections.sort(addressBooks, order);
			break;
		case 3:
			if (currentTab == 0) {
				AddressBookOrder order3 = new AddressBookOrder(3);
				Collections.sort(addressBooks, order3);
			} else {
				AddressBookOrder order4 = new AddressBookOrder(4);
				Collections.sort(addressBooks, order4);
			}
			break;
		}

	}

	/**
	 * 绑定列表适配器
	 * 
	 * @param filterByKey
	 */
	public final void bindListAdapter(List<AddressBook> filterByKey) {
		if (this.currentTab == 0) {
			List<HashMap<String, String>> list = this.getInfo(this.context,
					this.tagListKey);
			// getInfo always returns one map, so index 0 exists even when no tags are stored.
			this.tagInfo = list.get(0);
			adapter = new AddressBookAdapter(context, filterByKey, tagInfo,
					this.sortMode1, fastScroller);
			if (!CrashApplication.isGuester()) {
				listView1.addHeaderView(contactHeaderView);
			}
			listView1.setAdapter(adapter);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The self header was added without data, so tapping it yields null, which
					// toDetail treats as the user's own entry; other positions already account for
					// headers.
					AddressBook book = (AddressBook) ((ListView) parent)
							.getItemAtPosition(position);
					if (CrashApplication.isGuester()) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.activity_login_warning),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,
								LoginByWxActivity.class);
						startActivity(intent);
					} else {
						toDetail(book);

					}
				}
			});

			// The alphabet fast scroller is shown only for pinyin order, bound to the list of the
			// current tab.
			if (sortMode1 == 0) {

				fastScroller.bindPositionView(this.fastPositionView);
				fastScroller.setListView(listView1);
				fastScroller.setHight(fastScroller.getHeight());
				fastScroller.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.GONE);
			}
		} else if (this.currentTab == 1) {
			adapter = new AddressBookAdapter2(context, filterByKey,
					this.sortMode2, fastScroller);
			if (!CrashApplication.isGuester()) {
				listView2.addHeaderView(liunianContactHeaderView);
			}
			listView2.setAdapter(adapter);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					AddressBook book = (AddressBook) ((ListView) parent)
							.getItemAtPosition(position);
					if (CrashApplication.isGuester()) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.activity_login_warning),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context,
								LoginByWxActivity.class);
						startActivity(intent);
					} else {
						toDetail(book);

					}
				}
			});

			if (sortMode2 == 0) {

				fastScroller.bindPositionView(this.fastPositionView);
				fastScroller.setListView(listView2);
				fastScroller.setHight(fastScroller.getHeight());
				fastScroller.setVisibility(View.VISIBLE);
			} else {
				fastScroller.setVisibility(View.GONE);
			}
		}
		// An empty result keeps the previous title instead of showing a zero count.
		if (filterByKey.size() > 0) {
			titleView.setText(getString(R.string.menu_contact_addressbook)
					+ "(" + filterByKey.size() + ")");
		}
	}

	/**
	 * 恢复到后备联系人
	 * 
	 */
	public final void recoverFromBackup() {

		showDialg();

		String url = UrlBuilder
				.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/addressbook/list/"
						+ member.getId());

		// GET 请求
		new AuthRequest(context, Request.Method.GET, url,
				"addressbook_list", false) {

					@Override
					public void onError(VolleyError error) {
						error.printStackTrace();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showToast(0, getString(R.string.address_book_err_loding));

					}

					@Override
					public void onSuccess(String respponse) {
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							boolean status = true;
							JSONObject jsonObject = new JSONObject(respponse);
							if (jsonObject.getInt("code") == 0) {
								JSONObject dataObj = jsonObject
										.getJSONObject("data");
								JSONArray list = dataObj.getJSONArray("list");

								ObjectMapper mapper = new ObjectMapper();
								mapper.configure(
										DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
										false);
								int len = list.length();
								List<AddressBook> books = new ArrayList<>();
								for (int start = 0; start < len; start++) {
									// Mapping runs for all entries before any save, so one bad
									// entry jumps to the outer catch and nothing is saved.
									AddressBook addressBook = mapper.readValue(list
											.getJSONObject(start).toString(),
											AddressBook.class);
									books.add(addressBook);
								}

								if (books.size() > 0) {
									int len1 = books.size();
									for (int start = 0; start < len1; start++) {
										try {

											AddressBook addressBook = books
													.get(start);
											if (null == addressBook.pinyin
													|| ""
													.equals(addressBook.pinyin)) {
												// Missing pinyin is derived from the initials of the
												// trimmed name; existing pinyin is upper-cased, so
												// both forms are upper case.
												addressBook.pinyin = PinyinInitials
														.getInitial(addressBook.name
																.toString().trim())
														.toUpperCase();

											} else {
												addressBook.pinyin = addressBook.pinyin
														.toUpperCase();
											}
											// Only contacts marked havePhoto get an image path
											// built from their id on the image host; others get an
											// empty photo.
											if ("havePhoto"
													.equals(addressBook.disposition)) {
												addressBook.photo = "https://oss.sample-app.example"
														+ "/upload/addressbook/"
														+ addressBook.id + ".jpg";
											} else {
												addressBook.photo = "";
											}
											addressBookDb.save(addressBook);

										} catch (Exception e) {
											status = false;
											Properties p = new Properties();
											p.setProperty("username",
													member.getUsername());
											p.setProperty("status", "failure");
											if (null != e.getMessage()) {
												p.setProperty("msg",
														e.getMessage());
											}
											e.printStackTrace();
											Toast.makeText(
													context,
													getString(R.string.address_book_err_loding),
													Toast.LENGTH_SHORT).show();
										}
									}
									if (status) {
										Properties p = new Properties();
										p.setProperty("username",
												member.getUsername());
										p.setProperty("status", "success");
										p.setProperty("size", books.size() + "");
									}
									showToast(0,getString(R.string.address_book_succeed));
								} else {
									showToast(0, getString(R.string.address_book_no_recover));
								}

							} else {
								Toast.makeText(context,
										jsonObject.getString("message"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showToast(0, getString(R.string.address_book_err_loding));
						}
					}
				};

	}

	/**
	 * 重新加载联系人头栏
	 * 
	 */
	public final void resetListHeaders() {

		List<AddressBook> filterByKey = addressBooks;
		if (null != this.listView2 && null != this.liunianContactHeaderView) {
			this.listView2.removeHeaderView(this.liunianContactHeaderView);
		}
		if (null != this.listView1 && null != this.contactHeaderView) {
			this.listView1.removeHeaderView(this.contactHeaderView);
		}
		this.bindListAdapter(filterByKey);
	}

	/**
	 * 从JSON数据中保存联系人
	 * 
	 * @param data
	 */
	public final void saveListFromJson(JSONArray data) {
		try {
			addressBooks.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = data.length();
			for (int start = 0; start < len; start++) {
				AddressBook addressBook = mapper.readValue(data
						.getJSONObject(start).toString(), AddressBook.class);
				if (!addressBooks.contains(addressBook)) {
					addressBooks.add(addressBook);
					addressBookDb.save(addressBook);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新广播接收器
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.add_refresh") && !refreshing) {
				refreshing = true;

				if (currentTab == 0) {
					refreshList(sortMode1);
				} else {
					refreshList(sortMode2);
				}
			}
		}
	};

	/**
	 * 绑定生日信息
	 * 
	 * @param objBean
	 * @param birtImage
	 * @param tvbir_Month
	 */
	public void getBirthDay(Member objBean, ImageView birtImage,
			TextView tvbir_Month) {
		// 判断是否是农历
		if (objBean.getIsLunar()) {
			if (objBean.getBirthday() != null) {
				String[] aray = objBean.getBirthday().split("-");
				if (aray.length == 3) {
					String lunarBirthday = objBean.getBirthdayLunar();
					int index = lunarBirthday.lastIndexOf("年");
					tvbir_Month.setText(lunarBirthday.substring(index + 1));
				}
			}
			birtImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_lunar));
		} else {
			String birthday = objBean.getBirthday().split("-")[1] + "月"
					+ objBean.getBirthday().split("-")[2] + "日";
			tvbir_Month.setText(birthday);
			birtImage.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_solar));
		}
	}

	/**
	 * 打电话
	 * 
	 * @param phone
	 */
	public void dialCompanyPhone(String phone) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查权限
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				androidx.core.app.ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.CALL_PHONE }, PERMISSION_REQUEST_CODE);
			} else {
				callNumber(phone);
			}
		} else {
			// 检查权限
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				boolean res = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
						(Activity) context, Manifest.permission.CALL_PHONE);
				if (res) {
					Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
					// 跳转到应用设置界面
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(),
							null));
					startActivity(intent);
				} else {
					// 请求授权
					androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
							new String[] { Manifest.permission.CALL_PHONE },
							PERMISSION_REQUEST_CODE);
				}
				return;
			} else {
				callNumber(phone);
			}
		}
	}

	/**
	 * 后备联系人
	 */
	public void backupToServer() {

		try {
			final List<AddressBook> list = addressBookDb.loadAll();

			if (null != list && list.size() > 0) {
				for (AddressBook addressBook : list) {
					addressBook.userid = member.getId();
				}

				String url = UrlBuilder
						.appendAppParams("https://api.sample-app.example/apiv3/app/a2i/addressbook/backups/"
								+ member.getId());

				HashMap<String, String> params = new HashMap<String, String>();
				// POST 请求
				new AuthRequest(context, Request.Method.POST,
						url, "addressbook_backups", params, "", false) {

					@Override
					public void onSuccess(String respponse) {
						try {
							JSONObject jsonObject = new JSONObject(respponse);
							if (jsonObject.getInt("code") == 0) {
								showToast(0, getString(R.string.address_book_backups_done));
								SharedPreferences sp = context
										.getSharedPreferences("addressbookbackup",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("backup", true);
								edit.commit();
							} else {
								Toast.makeText(context,
										jsonObject.getString("message"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						error.printStackTrace();
					}

				};
			}
			SharedPreferences sp = context.getSharedPreferences(
					"addressbookbackup", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("backup", true);
			edit.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * 按关键字筛选联系人
	 * 
	 * @param keyword
	 * @return
	 */
	public List<AddressBook> queryKey(String keyword) {
		List<AddressBook> addressBookList = new ArrayList<AddressBook>();
		for (AddressBook addressBook : addressBooks) {
			if (addressBook.name != null && addressBook.name.indexOf(keyword) != -1
					|| addressBook.pinyin != null
					&& addressBook.pinyin.indexOf(keyword) != -1) {
				addressBookList.add(addressBook);
			}
		}
		return addressBookList;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters the receiver registered in onCreate; a failure there is only printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// 注销原生广播
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开购买界面
	 * 
	 */
	public final void openRechargePage() {

		Map<String, Object> segmentation_to_vip = new HashMap<String, Object>();
		segmentation_to_vip.put("appVersion", "Android" + CrashApplication.version);
		segmentation_to_vip.put("appPlat", "Android");
		segmentation_to_vip.put("countlySource", "contacts");
		Countly.sharedInstance().events()
				.recordEvent("TO_APP_RECHARGE", segmentation_to_vip, 1);
		Bundle b = new Bundle();
		Intent mulu = new Intent(this, BuyOrSubscriptionActivity.class);
		b.putString("productType", "contacts");
		mulu.putExtras(b);
		startActivity(mulu);
	}

	/**
	 * 显示信息
	 * 
	 * @param status
	 * @param message
	 */
	public final void showToast(final int status, final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (status == 0) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 跳转到联系人数理详情
	 * 
	 */
	public void toDetail(AddressBook addressBook) {
		if (CrashApplication.isPaidMember()) {
			String year = "";
			String month = "";
			String day = "";
			try {

				// If the contact's date parts are missing, year, month and day stay empty, and the
				// share URL and record id get empty segments.
				year = addressBook.getYear().toString();
				month = addressBook.getMonth().toString();
				day = addressBook.getDay().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null == addressBook) {
				try {
					int birth_year = memberJson.getInt("birthY");
					int birth_month = memberJson.getInt("birthM");
					int birth_day = memberJson.getInt("birthD");
					if (CrashApplication.isPaidMember()) {
						if (CrashApplication.isChild(birth_year, birth_month,
								birth_day)) {
							Intent intent = new Intent()
									.setClass(
											context,
											CountReportChildVipActivity.class);
							intent.putExtra("year", birth_year);
							intent.putExtra("month", birth_month);
							intent.putExtra("day", birth_day);
							intent.putExtra("name", memberJson.getString("nickname"));
							intent.putExtra("is_lunar",
									memberJson.getBoolean("isLunar"));
							intent.putExtra("is_save", false);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									V9CountReportVipActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("year", birth_year);
							bundle.putInt("month", birth_month);
							bundle.putInt("day", birth_day);
							bundle.putInt("control", 2);
							bundle.putString("name", memberJson.getString("nickname"));
							bundle.putBoolean("is_lunar",
									memberJson.getBoolean("isLunar"));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						if (CrashApplication.isChild(birth_year, birth_month,
								birth_day)) {
							Intent intent = new Intent()
									.setClass(
											context,
											CountReportChildActivity.class);
							intent.putExtra("year", birth_year);
							intent.putExtra("month", birth_month);
							intent.putExtra("day", birth_day);
							intent.putExtra("is_lunar",
									memberJson.getBoolean("isLunar"));
							intent.putExtra("is_save", false);
							startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									V9CountReportNVipActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("year", birth_year);
							bundle.putInt("month", birth_month);
							bundle.putInt("day", birth_day);
							bundle.putString("orderId", "");
							bundle.putInt("control", 2);
							bundle.putBoolean("is_lunar",
									memberJson.getBoolean("isLunar"));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				/**
				 * 分享朋友数理报告
				 */
				int code = Integer.parseInt(addressBook.getG0());
				String traitDescription = traitDescriptions[code];
				String typeName = typeNames[code];

				String shareUrl = UrlBuilder
						.buildSignedUrl(
								"https://wx.sample-app.example/count/report/share/"
										+ CrashApplication.getInstance()
												.getUid() + "/" + year + "/"
										+ month + "/" + day, false);
				String shareTitle = context
						.getString(R.string.new_share_title)
						+ typeName
						+ "的"
						+ addressBook.getG0()
						+ context.getString(R.string.people);
				String shareBody = context
						.getString(R.string.count_report_title).replace("。",
								" ")
						+ traitDescription
						+ context.getString(R.string.count_report_title2);
				Intent intent = new Intent(context,
						ShareAddressBookDialogActivity.class);
				intent.putExtra("share_url", shareUrl);
				intent.putExtra("share_title", shareTitle);
				intent.putExtra("share_body", shareBody);
				intent.putExtra("share_img",
						"https://oss.sample-app.example/mobile/wx/mmk_share_"
								+ addressBook.getG0() + ".png");
				intent.putExtra("record_id", year + "-" + month + "-" + day);
				intent.putExtra("record_id2", CrashApplication.getInstance()
						.getUid());
				intent.putExtra("type", "liunian");
				intent.putExtra("addressbook", addressBook);
				context.startActivity(intent);
			}
		} else {
			dialogBuy();
		}
	}

	/**
	 * 数理分享报告
	 * 
	 */
	public final void shareCountReport() {
		int control = 0;
		String year = "";
		String month = "";
		String day = "";
		try {
			control = Integer.parseInt(memberJson.getString("code"));
			year = memberJson.getString("birthday").split("-")[0];
			month = memberJson.getString("birthday").split("-")[1];
			day = memberJson.getString("birthday").split("-")[2];
		} catch (Exception e) {
			e.printStackTrace();
		}

		String traitDescription = traitDescriptions[control];
		String typeName = typeNames[control];

		String shareUrl = UrlBuilder.buildSignedUrl(
				"https://wx.sample-app.example/count/report/share/"
						+ CrashApplication.getInstance().getUid() + "/" + year
						+ "/" + month + "/" + day, false);
		String shareTitle = context.getString(R.string.new_share_title)
				+ typeName + "的" + control + context.getString(R.string.people);
		String shareBody = context.getString(R.string.count_report_title)
				.replace("。", " ") + traitDescription
				+ context.getString(R.string.count_report_title2);
		Intent intent = new Intent(context, ShareDialogActivity.class);
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("share_title", shareTitle);
		intent.putExtra("share_body", shareBody);
		intent.putExtra("share_img", "https://oss.sample-app.example/mobile/wx/mmk_share_" + control +
				".png");
		intent.putExtra("record_id", year + "-" + month + "-" + day);
		intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		intent.putExtra("type", "liunian");
		context.startActivity(intent);

		Properties p = new Properties();
		p.setProperty("code", "" + control);
		p.setProperty("from", "count");
		p.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
		p.setProperty("buystatus", CrashApplication.userBuyStatus());
	}

	/**
	 * One ProgressDialog is created on first use and reused; nothing is shown while the activity
	 * is finishing, and recoverFromBackup dismisses it.
	 */
	public void showDialg() {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AddressBookActivity.this);
			}
			progressDialog.setMessage(getString(R.string.input_submiting));
			progressDialog.show();
		}
	}

	/**
	 * 列表头部的联系人搜索栏
	 */
	public LinearLayout searchLayout2, searchLayout1;

	/**
	 * 头
	 */
	public View listHeaderView1, listHeaderView2;

	/**
	 * 找到头视图
	 * 
	 */
	public final void findHeaderViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		nameView = (TextView) contactHeaderView.findViewById(R.id.name);
		briMonthDayView = (TextView) contactHeaderView
				.findViewById(R.id.bri_month_day);
		birthdayDayView = (TextView) contactHeaderView
				.findViewById(R.id.birthday_day);
		afterDateYearView = (TextView) contactHeaderView
				.findViewById(R.id.after_date_year);
		mimaView = (TextView) contactHeaderView.findViewById(R.id.mima);
		relationshipView = (TextView) contactHeaderView
				.findViewById(R.id.relationship);
		birthdayIconView = (ImageView) contactHeaderView
				.findViewById(R.id.birthdayimage);
		((TextView) contactHeaderView.findViewById(R.id.alpha)).setText("我");
		avatarView = (CircleImageView) contactHeaderView
				.findViewById(R.id.addressBookImageView);
		liunianNameView = (TextView) liunianContactHeaderView
				.findViewById(R.id.name);
		((TextView) liunianContactHeaderView
				.findViewById(R.id.alpha)).setText("我");
		liunianBirthdayText = (TextView) liunianContactHeaderView
				.findViewById(R.id.bri_month_day);
		liunianMimaView = (TextView) liunianContactHeaderView
				.findViewById(R.id.mima);
		liunianDateView = (TextView) liunianContactHeaderView
				.findViewById(R.id.birthday_day);
		liunianDayLabel = (TextView) liunianContactHeaderView
				.findViewById(R.id.after_date_year);
		liunianAvatarView = (CircleImageView) liunianContactHeaderView
				.findViewById(R.id.addressBookImageView);
		liunianBirthdayIconView = (ImageView) liunianContactHeaderView
				.findViewById(R.id.birthdayimage);
	}

	/**
	 * 购买dialog
	 */
	public View buyView;
	public Button buyCommitButton;
	public Button buyCancelButton;
	public Button allBuy, detailBuy;
	/**
	 * Inflates the buy layout on each call. Confirm needs a network and sends guests to login or
	 * others to openRechargePage, then dismisses. The dialog cannot be cancelled and is shown only
	 * when the app is in the foreground and not finishing.
	 */
	public void dialogBuy() {
		LayoutInflater inflater = LayoutInflater.from(context);
		buyView = inflater
				.inflate(R.layout.buy_dialog,
						null);
		buyCommitButton = (Button) buyView.findViewById(R.id.btn_commit);
		buyCancelButton = (Button) buyView.findViewById(R.id.btn_cancel);
		new AlertDialog.Builder(context);
		buyCommitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isGuester()) {
						Intent intent = new Intent(context, LoginByWxActivity.class);
						startActivity(intent);

					} else {
						openRechargePage();

					}
					buyDialog.dismiss();

				} else {
					Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		buyCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyDialog.dismiss();
			}
		});
		buyDialog = new AlertDialog.Builder(context, R.style.home_dialog)
				.create();
		buyDialog.setCancelable(false);
		if (CrashApplication.isForeground(this) && !isFinishing()
				&& !buyDialog.isShowing()) {
			buyDialog.show();
		}
		// The custom layout is set after show(), replacing the AlertDialog's own content layout,
		// which is installed when it is first shown.
		buyDialog.setContentView(buyView);
	}

	/**
	 * Found on page 2 when the pager instantiates it.
	 */
	public ProgressBar progressBar;

}
