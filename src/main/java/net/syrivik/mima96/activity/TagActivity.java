/*
 * Lists the current member's address-book groups with a count for each, plus a footer row counting
 * address-book entries that belong to no group. onResume shows the spinner and calls ajaxLoadList.
 * On success, parseGroups fills groupList, groupNames and idNameMap and persists the id-to-name
 * map through saveInfo, and then getAllList fetches the entries, of which parseJSONs keeps only
 * those with an empty relationship. Both fetches clear their collections first, so each resume
 * reloads the whole screen, including after returning from TagDetailActivity or TagNotAddActivity.
 * The add button and each group row open TagDetailActivity with the current groupNames, using flag
 * 1 or flag 2 respectively.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import cache.CacheManager;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.AddressBookGroup;
import net.syrivik.mima96.domain.Course;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagActivity extends Activity {
	public Context context;
	public DisplayImageOptions displayOptions;
	public ListView listView;
	public LayoutInflater inflater;
	public GroupAdapter adapter;
	public CacheManager imageLoader;
	public ProgressBar listProgressBar, loadingBar;
	public ImageButton addButton, backButton;
	public TextView errorText, footerText;
	public int memberId;//成员Id
	public JSONObject detailJson;
	/**
	 * Shared with GroupAdapter by reference and filled in place by parseGroups.
	 */
	public ArrayList<AddressBookGroup> groupList = new ArrayList<AddressBookGroup>();
	public ArrayList<AddressBook> addressBookList = new ArrayList<AddressBook>();
	/**
	 * Maps the group id, as a string, to the group name; this is the map saveInfo writes out.
	 */
	public HashMap<String, String> idNameMap = new HashMap<String, String>();
	public Course course;
	public LinearLayout headerLayout;
	public View footerView;
	public ArrayList<String> groupNames = new ArrayList<String>();
	public String className = this.getClass().getSimpleName();
	/**
	 * Wrapper list holding idNameMap as its single element, the shape saveInfo and getInfo use.
	 */
	public List<HashMap<String, String>> groupInfoList = new ArrayList<HashMap<String, String>>();
	/**
	 * Prefix for SharedPreferences keys: saveInfo writes tagList0, tagList1 and so on, one key per
	 * map entry.
	 */
	public String storageKey = "tagList";

	public TagActivity() {

		// Shows the loading drawable while an image loads and the placeholder for an empty URI or
		// a failure, caching both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 获取通讯录分组列表网络接口
	 */
	public void ajaxLoadList() {
		// All three collections are cleared together so each resume starts from nothing and they
		// stay in step.
		if (groupList.size() > 0) groupList.clear();
		if (groupNames.size() > 0) groupNames.clear();
		if (idNameMap.size() > 0) idNameMap.clear();
		String url = UrlBuilder.appendAppParams("https://api.vaultapp.example/apiv3/app/a2i/addressbookgroup/list_all/" + memberId);
		new AuthRequest(context, Request.Method.GET, url, "addressbookgroup_list", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// The list stays hidden, as onResume left it, and the error text takes its place.
				listProgressBar.setVisibility(View.GONE);
				errorText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("code") == 0) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONArray array = dataObject.getJSONArray("list");
						// The footer count is fetched only after the groups succeed, so a failed
						// group load also leaves the footer hidden.
						parseGroups(array);
						listView.setVisibility(View.VISIBLE);
						CrashApplication.getInstance().setProperty("LOCAL_ADDRESS_BOOK_GROUP", array.toString());
						adapter.notifyDataSetChanged();
						getAllList();
						listProgressBar.setVisibility(View.GONE);
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(TagActivity.this.context, message,Toast.LENGTH_SHORT).show();
						listProgressBar.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listProgressBar.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
				}
			}
		};
	}
	
	/**
	 * 绑定事件
	 */
	public void bindEvents() {

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the current groupNames, which is empty if the group load has not finished
				// or failed.
				Intent intent = new Intent(context,TagDetailActivity.class);
				intent.putExtra("title", getString(R.string.tag_create_new_relation));
				intent.putStringArrayListExtra("namelist", groupNames);
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});

		footerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TagNotAddActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取地址册列表网络接口
	 */
	public void getAllList() {
		// Cleared so a reload replaces the count rather than adding to it.
		if (addressBookList.size() > 0) addressBookList.clear();
		String url = UrlBuilder.appendAppParams("https://api.vaultapp.example/apiv3/app/a2i/addressbook/list/" + memberId);
		new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false) {
			@Override
			public void onError(VolleyError error) {
				// Errors are only logged; the footer stays hidden as set in onResume.
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("code") == 0) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONArray array = dataObject.getJSONArray("list");
						parseJSONs(array);
						footerView.setVisibility(View.VISIBLE);
						footerText.setVisibility(View.VISIBLE);
						// For example, 4 ungrouped entries give the text "未分组族人(4)".
						footerText.setText("未分组族人(" + addressBookList.size() + ")");

					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(TagActivity.this.context, message,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// The footer reuses the group row layout. It is added before setAdapter, which older
		// ListView versions require for footers.
		footerView = inflater.inflate(R.layout.tag_item, null);
		footerText = (TextView) footerView.findViewById(R.id.fm_category_tv);
		adapter = new GroupAdapter(context, groupList);
		listView = (ListView) findViewById(R.id.listview);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listProgressBar = (ProgressBar) findViewById(R.id.list_progressBar);
		errorText = (TextView) findViewById(R.id.error_txt);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		addButton = (ImageButton) findViewById(R.id.addressbook_add_btn);

	}

	/**
	 * 解析服务器返回的JSON字符串
	 * @param groups
	 */
	public final void parseGroups(JSONArray groups) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			for (int i = 0; i < groups.length(); i++) {
				JSONObject jsonObject = groups.getJSONObject(i);
				AddressBookGroup group = mapper.readValue(
						jsonObject.toString(), AddressBookGroup.class);
				if (!groupList.contains(group)) {
					groupList.add(group);
					// Only groups not already in groupList update the map and the name list, so
					// all three collections grow together.
					idNameMap.put(String.valueOf(group.getId()),group.getGroupName());
					groupNames.add(group.getGroupName());
				}
			}
			// groupInfoList holds only idNameMap, which is the map saveInfo persists.
			groupInfoList.clear();
			groupInfoList.add(idNameMap);
			// Runs after every parse, so an empty group list writes list_size 0.
			saveInfo(context, storageKey, groupInfoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activity);
		inflater = LayoutInflater.from(this);
		// context and inflater must be set before initView, which inflates the footer and builds
		// GroupAdapter with them.
		context = TagActivity.this;
		memberId = CrashApplication.getInstance().getMemberId();
		imageLoader = new CacheManager(context);
		initView();
		bindEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list and footer stay hidden until the loads finish, so stale data is not shown
		// during a reload.
		listProgressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		ajaxLoadList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so Countly can track the period this activity is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 解析服务器返回的JSON字符串
	 * @param jsons
	 */
	public void parseJSONs(JSONArray jsons) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int length = jsons.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsons.getJSONObject(i);
				AddressBook addressBook = mapper.readValue(
						jsonObject.toString(), AddressBook.class);
				// Entries whose relationship is null, "" or "-1" are added unless already present.
				if (!addressBookList.contains(addressBook) && (addressBook.relationship == null || "".equals(addressBook.relationship) || "-1".equals(addressBook.relationship)))
					addressBookList.add(addressBook);
			}
			Log.i(className, "addressBookList.size==" + addressBookList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back what saveInfo wrote: list_size gives the count, and each stored value key + i is
	 * split on ":" into id and name, so "12:Family" becomes "12" → "Family". It always returns a
	 * one-element list, and key must be the prefix saveInfo used.
	 */
	public List<HashMap<String, String>> getInfo(Context context, String key) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SharedPreferences sp = context.getSharedPreferences("tag",Context.MODE_PRIVATE);
		int listsize = sp.getInt("list_size", 0);
		HashMap<String, String> idsName = new HashMap<String, String>();
		for (int i = 0; i < listsize; i++) {
			String[] strs = sp.getString((key + i), null).split(":");
			idsName.put(strs[0],strs[1]);
		}
		list.add(idsName);
		return list;
	}

	public void saveInfo(Context context, String key,List<HashMap<String, String>> keyValues) {
		SharedPreferences.Editor editor = context.getSharedPreferences("tag",Context.MODE_PRIVATE).edit();
		// Only the first map in keyValues is written. Entries are numbered in HashMap iteration
		// order, so the index of a given id can change between saves.
		editor.putInt("list_size", keyValues.get(0).size());
		int i = 0;
		for (Map.Entry<String, String> entry : keyValues.get(0).entrySet()) {
			editor.putString((key + i), entry.getKey() + ":" + entry.getValue());
			i = i + 1;
		}
		// Older keys beyond the new list_size are not removed, but getInfo never reads past
		// list_size. commit writes synchronously.
		editor.commit();
	}

	/**
	 * Reads groups by reference, so it shows whatever groupList holds when notifyDataSetChanged is
	 * called. getItemId returns the position.
	 */
	public class GroupAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<AddressBookGroup> groups;
		public Context context;

		public GroupAdapter(Context context, List<AddressBookGroup> groups) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.groups = groups;
		}

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated with the activity's inflater, and the ViewHolder kept in the tag
			// spares findViewById calls on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = TagActivity.this.inflater.inflate(R.layout.tag_item, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.toAlbumDetail);
				holder.titleView = (TextView) convertView.findViewById(R.id.fm_category_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, a group named "Family" with cou 3 shows "Family(3)".
			holder.titleView.setText(groups.get(position).getGroupName() + "(" + groups.get(position).getCou() + ")");
			// The listener is replaced on every bind so a recycled row opens the group at its
			// current position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TagActivity.this.context, TagDetailActivity.class);
					intent.putExtra("tag", groups.get(position).getGroupName());
					intent.putExtra("gid", groups.get(position).getId());
					intent.putStringArrayListExtra("namelist", groupNames);
					// flag 2 here, as opposed to the add button's 1, plus the group's name and id
					// are what TagDetailActivity receives for an existing group.
					intent.putExtra("flag", 2);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout itemLayout;
			public TextView titleView;
		}
	}
}
