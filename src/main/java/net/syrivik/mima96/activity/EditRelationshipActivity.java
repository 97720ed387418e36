/*
 * Shows the relationship groups for the current member and returns the one picked. The list is
 * built from four fixed defaults with ids 1 to 4, then groups from a cached JSON array stored
 * under LOCAL_ADDRESS_BOOK_GROUP. If that cache is blank or unreadable, the groups are fetched
 * from the server instead. A "custom" entry with id 0 is then added at the end. refreshGroups
 * rebuilds the same list from a server reply, and getRelationship writes that reply back to the
 * cache. GroupAdapter holds the activity's groups list itself, so changes show once
 * notifyDataSetChanged runs. Tapping the last row opens EditRelationshipActivity2 for a result;
 * any other row returns its name and id.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBookGroup;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditRelationshipActivity extends Activity {
	public String className = getClass().getSimpleName();

	/**
	 * Application singleton that supplies the property store and the member id.
	 */
	public final CrashApplication app = CrashApplication.getInstance();
	public ProgressDialog progressDialog;
	public TextView titleView;
	public RelativeLayout addPanel;
	public ImageButton backButton;
	public ListView groupList;
	public GroupAdapter adapter;
	public int memberId;
	/**
	 * Filled in onCreate before the list is built; its order fixes the ids 夫妻 1, 家人 2, 同事 3, 朋友 4.
	 */
	public List<String> defaultRelations = new ArrayList<String>();

	public List<AddressBookGroup> groups = new ArrayList<AddressBookGroup>();
	public JSONArray cachedGroups;
	
	public final void loadLocalGroups() {
		for (int i = 0; i < this.defaultRelations.size(); i++) {
			AddressBookGroup group = new AddressBookGroup();
			// Ids start at 1 because 0 is taken by the custom entry.
			group.setId(i + 1);
			group.setGroupName(this.defaultRelations.get(i));
			this.groups.add(group);

		}
		try {
			String data = this.app.getProperty("LOCAL_ADDRESS_BOOK_GROUP");
			// A blank cache means nothing is stored yet, so the list is fetched; the reply
			// rebuilds it through refreshGroups.
			if (StringUtils.isNotBlank(data)) {
				this.cachedGroups = new JSONArray(data);
				Log.i(this.className, "" + this.cachedGroups.length());

				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

				int count = this.cachedGroups.length();
				// Every entry of the stored array is read; the defaults were added above.
				for (int i = 0; i < count; i++) {
					JSONObject jsonObject = this.cachedGroups.getJSONObject(i);
					AddressBookGroup group = mapper.readValue(jsonObject.toString(), AddressBookGroup.class);
					// Uses AddressBookGroup.equals, so a cached group equal to one already listed
					// is not added twice.
					if (!this.groups.contains(group)) {
						this.groups.add(group);
					}

				}
			} else {
				this.getRelationship();
			}
		} catch (Exception e) {
			this.getRelationship();
		}
		// Always appended last, because the click handler treats the final position as this entry.
		AddressBookGroup group = new AddressBookGroup();
		group.setId(0);
		group.setGroupName("自定义关系");
		this.groups.add(group);
	}

	public final void initViews() {
		this.titleView = (TextView) findViewById(R.id.address_app_list_tv);
		this.addPanel = (RelativeLayout) findViewById(R.id.address_app_list_rl2);
		this.backButton = (ImageButton) findViewById(R.id.address_app_list_back_ibt);
		this.groupList = (ListView) findViewById(R.id.address_app_list_item_lv);
		this.titleView.setText("与我的关系");
		this.addPanel.setVisibility(View.GONE);
		// The adapter gets the groups list itself, still empty here; onResume's
		// notifyDataSetChanged shows what loadLocalGroups adds afterwards.
		this.adapter = new GroupAdapter(getApplicationContext(), this.groups);
		this.groupList.setAdapter(this.adapter);

		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditRelationshipActivity.this.finish();
			}
		});
		this.groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With four defaults and two cached groups the size is 7, so position 6 opens the
				// custom editor.
				if (position == EditRelationshipActivity.this.groups.size() - 1) {
					Intent intent = new Intent(EditRelationshipActivity.this, EditRelationshipActivity2.class);
					intent.putExtra("result", "关系");
					intent.putExtra("title", "与我的关系");
					EditRelationshipActivity.this.startActivityForResult(intent, 0);
				} else {
					AddressBookGroup group = (AddressBookGroup) EditRelationshipActivity.this.adapter.getItem(position);
					Intent resultIntent = new Intent();
					resultIntent.putExtra("name", group.getGroupName());
					// The id is sent as a string, with result code 11.
					resultIntent.putExtra("id", String.valueOf(group.getId()));
					EditRelationshipActivity.this.setResult(11, resultIntent);
					EditRelationshipActivity.this.finish();
				}
			}
		});
	}

	public final void refreshGroups(JSONArray array) {
		// Cleared first so a repeat refresh does not duplicate the defaults.
		this.groups.clear();
		for (int i = 0; i < this.defaultRelations.size(); i++) {

			AddressBookGroup group = new AddressBookGroup();
			group.setId(i + 1);
			group.setGroupName(this.defaultRelations.get(i));
			this.groups.add(group);
		}
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			int count = array.length();

			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				AddressBookGroup group = mapper.readValue(jsonObject.toString(), AddressBookGroup.class);
				if (!this.groups.contains(group)) {
					this.groups.add(group);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		AddressBookGroup group = new AddressBookGroup();
		group.setId(0);
		group.setGroupName("自定义关系");
		this.groups.add(group);
	}

	public void getRelationship() {
		// The member id selects whose groups are listed.
		String uri = UrlBuilder.appendAppParams("https://api.vault.example/apiv3/app/a2i/addressbookgroup/list/" + this.memberId);
		new AuthRequest(getApplicationContext(), Request.Method.GET, uri
				.toString(), "addressbookgroup_list", false) {
			@Override
			public void onError(VolleyError error) {
				// Errors are only logged; the list keeps what was loaded locally.
				error.printStackTrace();
			}

			
			public void onSuccess(String body) {
				try {
					JSONObject jBody = new JSONObject(body);

					// Dismissed only if a dialog exists and is showing.
					if (EditRelationshipActivity.this.progressDialog != null
							&& EditRelationshipActivity.this.progressDialog.isShowing()) {
						EditRelationshipActivity.this.progressDialog.dismiss();
					}
					int code = jBody.getInt("code");

					if (code == 0) {
						JSONObject data = jBody.getJSONObject("data");
						// Groups sit under data.list in the reply.
						JSONArray jGroups = data.getJSONArray("list");
						EditRelationshipActivity.this.refreshGroups(jGroups);
						EditRelationshipActivity.this.adapter.notifyDataSetChanged();
						// Caching the raw array lets the next visit build the list without a
						// request.
						EditRelationshipActivity.this.app.setProperty("LOCAL_ADDRESS_BOOK_GROUP", jGroups.toString());
					} else {
						Toast.makeText(EditRelationshipActivity.this.getApplicationContext(), jBody
								.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 忽略系统字体缩放
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();

		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				if (config.fontScale != 1) {// 非默认值
					config.fontScale = 1; // 设置默认
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == 0) && (data != null)) {
			// The new relation was created as a server group, so the list is fetched again and
			// shows it with its own id; the default ids 1 to 4 stay as they are.
			this.getRelationship();
		}
	}

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_apply_list);

		// Read before loadLocalGroups, which may fetch by this id.
		this.memberId = CrashApplication.getInstance().getMemberId();
		this.defaultRelations.add("夫妻");
		this.defaultRelations.add("家人");
		this.defaultRelations.add("同事");
		this.defaultRelations.add("朋友");
		// initViews must run first: loadLocalGroups can start a fetch whose reply uses the
		// adapter.
		initViews();
		loadLocalGroups();
	}

	
	public void onDestroy() {
		super.onDestroy();
		// Closes a showing dialog so it does not outlive the activity's window.
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
	}

	
	public void onResume() {
		super.onResume();
		// Redraws from the shared list, including entries added after the adapter was created.
		this.adapter.notifyDataSetChanged();
	}

	
	public void onStart() {
		 super.onStart();
		Countly.sharedInstance().onStart(this);
	}
	  
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public void showDialg() {
		// The dialog is created once and reused.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setMessage("正在获取数据");
		this.progressDialog.show();
	}

	public class GroupAdapter extends BaseAdapter {
		public Context context;
		public List<AddressBookGroup> groups = new ArrayList<AddressBookGroup>();

		public GroupAdapter(Context context, List<AddressBookGroup> groups) {
			this.context = context;
			// Replaces the initial empty list with the caller's list, so both share one object.
			this.groups = groups;
		}

		public int getCount() {
			return this.groups.size();
		}

		public Object getItem(int position) {
			return this.groups.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			EditRelationshipActivity.GroupAdapter.ViewHolder holder;
			AddressBookGroup group;
			// Each row is inflated once and its TextView kept in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.tag_item, null);
				holder = new EditRelationshipActivity.GroupAdapter.ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.fm_category_tv);
				convertView.setTag(holder);
			} else {
				holder = (EditRelationshipActivity.GroupAdapter.ViewHolder) convertView.getTag();
			}
			// Guards the get call when the list is empty.
			if (this.groups.size() > 0) {
				group = (AddressBookGroup) this.groups.get(position);
				holder.nameView.setText(group.getGroupName());
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView nameView;
		}
	}
}
