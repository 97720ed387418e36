/*
 * Lists the member's contact groups with their member counts, followed by a footer row that counts
 * contacts with no relationship set. Every onResume reloads the data. ajaxLoadList fetches the
 * groups, and parseGroups fills the group list, an id-to-name map and a name list, then persists
 * the map to the "tag" preferences. Only after that succeeds does getAllList fetch every contact,
 * and parseJSONs keeps the unassigned ones for the footer count. Tapping a group opens its detail
 * screen with the group's name, id and all group names. The add button opens the relationship
 * editor, and the footer opens the screen for ungrouped contacts.
 */
package net.syrivik.mima96.activity.ab;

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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EditRelationshipActivity2;
import net.syrivik.mima96.activity.TagNotAddActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.AddressBookGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import ly.count.android.sdk.Countly;

public class V9AddressBookTagActivity extends Activity {
    public String simpleName = this.getClass().getSimpleName();
    public ImageButton backButton, addButton;
    public int memberId;
    public Context context;
    public LayoutInflater layoutInflater;
    public GroupAdapter groupAdapter;
    /**
     * GroupAdapter holds this same list object, so clearing or filling it here and then calling
     * notifyDataSetChanged updates the rows.
     */
    public ArrayList<AddressBookGroup> groups = new ArrayList<AddressBookGroup>();
    //未分组人
    public ArrayList<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * Maps each group id, as a string, to its group name; this is the only map that saveInfo
     * writes to preferences.
     */
    public HashMap<String, String> groupNames = new HashMap<String, String>();
    public List<HashMap<String, String>> infoList = new ArrayList<>();
    public String tagListKey = "tagList";//需要保存的SharedPreferences的键名
    /**
     * Holds the group names in the order the server returns them; the whole list is passed to
     * every group's detail screen.
     */
    public ArrayList<String> groupNameList = new ArrayList<String>();
    public ListView listView;
    public ProgressBar listProgressBar;
    public TextView errorText, ungroupedTextView;
    public View footerView;
    public LinearLayout container;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_tag);
        StatusBarHelper.setStatusBar(this, true);
        layoutInflater = LayoutInflater.from(this);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        initView();
        bindEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner stays visible and the list and footer stay hidden until the loads finish, so
        // data changed on the add or detail screens is shown again on return.
        listProgressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        ajaxLoadList();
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

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V9AddressBookTagActivity.this), EditRelationshipActivity2.class);
                intent.putExtra("result", getString(R.string.address_book_relationship_input_placeholder));
                intent.putExtra("title", getString(R.string.address_book_relation));
                startActivity(intent);
            }
        });
        ungroupedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V9AddressBookTagActivity.this), TagNotAddActivity.class);
                startActivity(intent);
            }
        });
    }

    public void initView() {
        // The footer reuses the group row layout, which is why its label is found by the same
        // fm_category_tv id.
        footerView = layoutInflater.inflate(R.layout.v9_address_book_tag_item, null);
        ungroupedTextView = (TextView) footerView.findViewById(R.id.fm_category_tv);
        groupAdapter = new GroupAdapter(context, groups);
        listView = (ListView) findViewById(R.id.listview);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(groupAdapter);
        listProgressBar = (ProgressBar) findViewById(R.id.list_progressBar);
        errorText = (TextView) findViewById(R.id.error_txt);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        addButton = (ImageButton) findViewById(R.id.addressbook_add_btn);
    }

    /**
     * These static accessors give the inner adapter and the click listeners the activity's
     * context, inflater and name list.
     */
    public static Context getContext(V9AddressBookTagActivity activity) {
        return activity.context;
    }

    public static LayoutInflater getLayoutInflater(V9AddressBookTagActivity activity) {
        return activity.layoutInflater;
    }

    public static ArrayList<String> getGroupNameList(V9AddressBookTagActivity activity) {
        return activity.groupNameList;
    }

    public void ajaxLoadList() {
        // All three collections are cleared before each reload, so repeated onResume calls do not
        // add the same groups again.
        if (groups.size() > 0) {
            groups.clear();
        }
        if (groupNameList.size() > 0) {
            groupNameList.clear();
        }
        if (groupNames.size() > 0) {
            groupNames.clear();
        }
        String url = UrlBuilder.appendAppParams("https://api.appvendor.example/apiv3/app/a2i/addressbookgroup/list_all/" + memberId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "addressbookgroup_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                listProgressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 0) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        JSONArray listJson = dataJson.getJSONArray("list");
                        parseGroups(listJson);
                        listView.setVisibility(View.VISIBLE);
                        //将分组联系人列表缓存至本地
                        CrashApplication.getInstance().setProperty("LOCAL_ADDRESS_BOOK_GROUP", listJson.toString());
                        groupAdapter.notifyDataSetChanged();
                        // The contact request is started only after the groups load successfully,
                        // so a failed group load leaves the footer hidden.
                        getAllList();
                        listProgressBar.setVisibility(View.GONE);
                    } else {
                        // A non-zero code shows the server's message and the error text in place
                        // of the list.
                        Toast.makeText(getContext(V9AddressBookTagActivity.this), resultJson.getString("message"), Toast.LENGTH_SHORT).show();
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

    public final void parseGroups(JSONArray json) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Fields that AddressBookGroup lacks are ignored, so extra server fields do not make
            // the mapping fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = json.length();
            // Each element is turned back into a JSON string so that Jackson can map it onto the
            // domain class.
            for (int i = 0; i < length; i++) {
                JSONObject object = json.getJSONObject(i);
                AddressBookGroup addressBookGroup = mapper.readValue(object.toString(), AddressBookGroup.class);
                // Duplicates are detected through AddressBookGroup's equals, and a skipped
                // duplicate is left out of all three collections together, so they stay aligned.
                if (!groups.contains(addressBookGroup)) {
                    groups.add(addressBookGroup);
                    groupNames.put(String.valueOf(addressBookGroup.getId()), addressBookGroup.getGroupName());
                    groupNameList.add(addressBookGroup.getGroupName());
                }
            }
            // infoList holds only groupNames, which is the map saveInfo persists.
            infoList.clear();
            infoList.add(groupNames);
            // saveInfo reads only infoList.get(0), which is groupNames.
            saveInfo(context, tagListKey, infoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllList() {
        if (addressBooks.size() > 0) {
            addressBooks.clear();
        }
        String url = UrlBuilder.appendAppParams("https://api.appvendor.example/apiv3/app/a2i/addressbook/list/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false) {
            @Override
            public void onError(VolleyError error) {
                // A failure here is only logged: the footer stays hidden, and the group list
                // already shown is unaffected.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 0) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        JSONArray listJson = dataJson.getJSONArray("list");
                        parseJSONs(listJson);
                        footerView.setVisibility(View.VISIBLE);
                        ungroupedTextView.setVisibility(View.VISIBLE);
                        // For example, three unassigned contacts give a label ending in "(3)".
                        ungroupedTextView.setText("未分组族人(" + addressBooks.size() + ")");
                    } else {
                        Toast.makeText(getContext(V9AddressBookTagActivity.this), resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void parseJSONs(JSONArray json) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = json.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = json.getJSONObject(i);
                AddressBook addressBook = mapper.readValue(object.toString(), AddressBook.class);
                // A contact is counted as ungrouped only when its relationship is null, "" or
                // "-1"; a contact whose relationship is "2", for example, is dropped.
                if (!addressBooks.contains(addressBook) && (addressBook.relationship == null || "".equals(addressBook.relationship) || "-1".equals(addressBook.relationship))) {
                    addressBooks.add(addressBook);
                }

            }
            Log.i(simpleName, "addressBookList.size==" + addressBooks.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveInfo. It reads list_size, then keys tagName+0 up to tagName+(size-1), splits
     * each value at ':' into an id and a name, and returns every pair in one map wrapped in a
     * single-element list. For example, "12:Family" becomes 12 → Family.
     */
    public List<HashMap<String, String>> getInfo(Context context, String tagName) {
        // 将Sharedpreferences转换成Map存
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
        // 取出保存的数据条数
        int size = sharedPreferences.getInt("list_size", 0);
        // 使用循环重新封装回原来的map中
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            // 循环得到保存的map的每一个值
            String info = sharedPreferences.getString(tagName + i, null);
            String[] infos = info.split(":");
            // 将list放到Map中
            map.put(infos[0], infos[1]);
        }
        // 将map放入到list中
        list.add(map);
        return list;
    }

    public void saveInfo(Context context, String tagName, List<HashMap<String, String>> infoList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // 存储list的size
        editor.putInt("list_size", infoList.get(0).size());

        // 存储list中的每一条数据
        int j = 0;
        for (Map.Entry<String, String> entry : infoList.get(0).entrySet()) {
            // Each entry is stored as "id:name", for example tagList0 = "12:Family"; the index
            // order follows HashMap iteration, not server order.
            editor.putString(tagName + j, entry.getKey() + ":" + entry.getValue());
            j++;
        }

        // commit writes synchronously on the calling thread before parseGroups returns.
        editor.commit();

    }


    public class GroupAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public Context context;
        public List<AddressBookGroup> groups;

        /**
         * The adapter keeps a reference to the list passed in, not a copy, so it sees every change
         * the activity makes to groups.
         */
        public GroupAdapter(Context context, List<AddressBookGroup> groups) {
            this.inflater = LayoutInflater.from(context);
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
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle; recycled rows reuse the
            // views cached in their ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater(V9AddressBookTagActivity.this).inflate(R.layout.v9_address_book_tag_item, null);
                holder.albumDetailLayout = (LinearLayout) convertView.findViewById(R.id.toAlbumDetail);
                holder.titleText = (TextView) convertView.findViewById(R.id.fm_category_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is the group name followed by its count from getCou; for example, "Family"
            // with 5 members shows "Family(5)".
            holder.titleText.setText(groups.get(position).getGroupName() + "(" + groups.get(position).getCou() + ")");
            // The listener is set again on every bind, so a recycled row always opens the group at
            // its current position.
            holder.albumDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(V9AddressBookTagActivity.this), V10AddressBookTagDetailActivity.class);
                    intent.putExtra("tag", groups.get(position).getGroupName());
                    intent.putExtra("gid", groups.get(position).getId());
                    // Every group's detail screen receives the full list of group names, along
                    // with this group's name, its id and a fixed flag value of 2.
                    intent.putStringArrayListExtra("namelist", getGroupNameList(V9AddressBookTagActivity.this));
                    intent.putExtra("flag", 2);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView titleText;
            public LinearLayout albumDetailLayout;
        }

    }

}
