/*
 * Lets the user pick one or more relationship labels and hands the choice back to the calling
 * screen. The choices are four presets with ids 1 to 4, then groups read from a local cache or
 * fetched from the server, then a last "自定义关系" row with id 0 that opens a separate editor.
 * onCreate parses the incoming comma-separated ids and names into selectedIds and selectedNames,
 * binds the views, then calls loadGroups. The adapter holds the same list objects as the activity,
 * so refilling groups or toggling selections only needs notifyDataSetChanged. Confirm joins both
 * lists and finishes with result code 11.
 */
package net.syrivik.mima96.activity.ab;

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

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EditRelationshipActivity2;
import net.syrivik.mima96.domain.AddressBookGroup;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关系
 */
public class V9AddressBookEditRelationshipActivity extends Activity {

    private String logTag = this.getClass().getSimpleName();

    private TextView titleView;

    private ListView listView;

    private GroupAdapter adapter;

    private ImageButton backButton;

    private TextView confirmView;

    private RelativeLayout appListLayout;

    /**
     * Fixed labels filled in onCreate; a label's index plus one becomes its group id, so "夫妻" is
     * id 1 and "朋友" is id 4.
     */
    private List<String> presetRelations = new ArrayList<>();

    /**
     * Shared with GroupAdapter by reference; it is refilled in place and never replaced, so the
     * adapter always sees the current rows.
     */
    private List<AddressBookGroup> groups = new ArrayList<>();

    private Context context;

    private ProgressDialog progressDialog;

    private org.json.JSONArray cachedGroups;

    private final CrashApplication app = CrashApplication.getInstance();

    private int memberId;

    /**
     * Selected group ids as strings, in selection order; the same list object is passed to
     * GroupAdapter, which reads it to draw the selected background.
     */
    private List<String> selectedIds = new ArrayList<>();

    private String relationshipIds;

    /**
     * Kept in step with selectedIds by the adapter's click handler; a name is removed by value, so
     * only its first match goes.
     */
    private List<String> selectedNames = new ArrayList<>();

    private String relationshipNames;

    /**
     * Asks the server for this member's groups using the memberId set in onCreate; the anonymous
     * AuthRequest subclass supplies the response handlers.
     */
    public void getRelationship() {
        String url = "https://api.service.example/apiv3/app/a2i/addressbookgroup/list/" + String.valueOf(memberId);
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(getApplicationContext(), Request.Method.GET,
                url, "addressbookgroup_list", false) {
            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // 关闭对话框
                    if (null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Only code 0 counts as success; any other code shows the server's "message"
                    // and leaves the list as it was.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // The list is rebuilt first and the raw array is cached afterwards, so the
                        // next loadGroups starts from this server copy.
                        rebuildGroups(jsonArray);
                        adapter.notifyDataSetChanged();
                        app.setProperty("LOCAL_ADDRESS_BOOK_GROUP", jsonArray.toString());
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "code", "data" or "list" key lands here; the
                    // list keeps its old rows.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Forces fontScale back to 1.0 each time resources are read, so a system font setting of, say,
     * 1.3 does not enlarge this screen's text.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if (configuration.fontScale != 1.0f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    /**
     * Fills groups in three steps: presets, then cached groups, then the custom row. The custom
     * row must stay last, because the adapter treats the last position as the "add custom
     * relation" action.
     */
    private void loadGroups() {
        int j = 0;
        while (j < presetRelations.size()) {
            AddressBookGroup group = new AddressBookGroup();
            group.setId(j + 1);
            group.setGroupName(presetRelations.get(j));
            groups.add(group);
            j++;
        }
        try {
            String str = app.getProperty("LOCAL_ADDRESS_BOOK_GROUP");
            // A missing or blank cache falls through to a server fetch; the screen then shows only
            // presets and the custom row until the response arrives.
            if (StringUtils.isNotBlank(str)) {
                cachedGroups = new org.json.JSONArray(str);
                Log.i(logTag, cachedGroups.length() + "");
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                // Every cached entry is read, as rebuildGroups does; the presets were added above.
                for (int i = 0, l = cachedGroups.length(); i < l; i++) {

                    AddressBookGroup group = mapper.readValue(cachedGroups.getJSONObject(i).toString(), AddressBookGroup.class);
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
            } else {
                getRelationship();
            }
        } catch (Exception e) {
            // A cache that fails to parse also triggers a fetch; any groups added before the
            // failure stay, and the fetch's rebuildGroups replaces them.
            getRelationship();
        }
        // Id 0 sits outside the preset range 1 to 4.
        AddressBookGroup group = new AddressBookGroup();
        group.setId(0);
        group.setGroupName("自定义关系");
        groups.add(group);

    }


    /**
     * Runs before loadGroups, so the adapter is created over the still-empty list and shows rows
     * once they are added.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
        appListLayout = (RelativeLayout) findViewById(R.id.address_app_list_rl2);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.address_app_list_item_lv);
        titleView.setText(context.getString(R.string.address_book_relation));
        appListLayout.setVisibility(View.GONE);
        adapter = new GroupAdapter(getApplicationContext(), groups, selectedIds);
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V9AddressBookEditRelationshipActivity.this.finish();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected shows a toast and keeps the screen open.
                if(selectedIds.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请至少选择1个关系", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Intent intent = new Intent();
                    // Both lists go back in their stored order. For example, incoming ids "2,5"
                    // plus a tap on "朋友" give ids "2,5,4".
                    relationshipIds = String.join(",", selectedIds);
                    relationshipNames = String.join(",", selectedNames);
                    Log.i("relationshipNames", relationshipNames);

                    intent.putExtra("name", relationshipNames);
                    intent.putExtra("ids", relationshipIds);
                    // "id" carries only the first selected id, which is "2" in that example, and
                    // may be an id that arrived through the intent.
                    intent.putExtra("id", selectedIds.get(0));
                    // The caller must match result code 11 to read these extras.
                    setResult(11, intent);
                    finish();
                }
            }
        });
    }


    /**
     * Same three-step fill as loadGroups, but the group array comes from a server response. It
     * clears the shared list first, so presets are not appended twice.
     */
    private void rebuildGroups(org.json.JSONArray cachedGroups) {
        groups.clear();
        int j = 0;
        while (j < presetRelations.size()) {
            AddressBookGroup group = new AddressBookGroup();
            group.setId(j + 1);
            group.setGroupName(presetRelations.get(j));
            groups.add(group);
            j++;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0, l = cachedGroups.length(); i < l; i++) {
                AddressBookGroup group = mapper.readValue(cachedGroups.getJSONObject(i).toString(), AddressBookGroup.class);
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            // A parse failure stops the loop part way; the groups already read stay, and the
            // custom row is still appended below.
            e.printStackTrace();
        }
        AddressBookGroup group = new AddressBookGroup();
        group.setId(0);
        group.setGroupName("自定义关系");
        groups.add(group);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return with result code 0 and a non-null intent triggers the refetch.
        if (resultCode == 0 && data != null) {
            // The new relation was created as a server group, so the list is fetched again and
            // shows it with its own id; the preset ids 1 to 4 stay as they are.
            getRelationship();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_address_book_relation_list);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        presetRelations.add("夫妻");
        presetRelations.add("家人");
        presetRelations.add("同事");
        presetRelations.add("朋友");
        // StringTokenizer skips empty tokens, so "" yields no ids and "1,,3" yields "1" and "3".
        relationshipIds = getIntent().getExtras().getString("relationshipIds", "");
        StringTokenizer st = new StringTokenizer(relationshipIds, ",");
        while (st.hasMoreTokens()) {
            selectedIds.add(st.nextToken());
        }

        // Names are parsed on their own; they stay paired with the ids only if the caller sent
        // both in the same order.
        relationshipNames = getIntent().getExtras().getString("relationshipNames", "");
        StringTokenizer stt = new StringTokenizer(relationshipNames, ",");
        while (stt.hasMoreTokens()) {
            selectedNames.add(stt.nextToken());
        }


        // Views must be bound before loadGroups, because a fetch started there calls
        // adapter.notifyDataSetChanged in its response.
        bindViews();
        loadGroups();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when returning from the custom-relation editor or from elsewhere.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly analytics session for this screen; onStop ends it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    /**
     * Reuses one ProgressDialog; getRelationship's success handler dismisses it if it is showing.
     */
    public void showDialg() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据");
        progressDialog.show();
    }

    /**
     * Draws each group as a label that toggles its own selection, or opens the custom editor for
     * the last row.
     */
    private class GroupAdapter extends BaseAdapter {
        private List<AddressBookGroup> groups = new ArrayList<>();
        private List<String> selectedIds = new ArrayList<>();
        private Context context;

        public GroupAdapter(Context context, List<AddressBookGroup> groups,List<String> selectedIds) {
            this.context = context;
            this.groups = groups;
            this.selectedIds = selectedIds;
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
        public long getItemId(int i) {
            // Returns the position, not the group id, which can differ once server groups are
            // present.
            return i;
        }

        class ViewHolder {
            private TextView label;
        }

        /**
         * Views are recycled through ViewHolder, so each bind must set both the selected and the
         * unselected background.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.v9_tag_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.fm_category_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //填充数据
            if (groups.size() > 0) {
                AddressBookGroup group = groups.get(position);
                holder.label.setText(group.getGroupName());
                if(selectedIds.contains(group.getId().toString())){
                    holder.label.setBackgroundResource(R.drawable.v9_btn_gray_shape);
                } else {
                    // recycled views may still carry the selected background
                    holder.label.setBackground(null);
                }
            }
            // The listener captures this position and holder and is replaced on every bind, so a
            // recycled view acts for the row it now shows.
            holder.label.setOnClickListener(new View.OnClickListener() {
                ViewHolder holderItem = holder;

                @Override
                public void onClick(View view) {
                    // The last row is always the id 0 custom row appended by loadGroups or
                    // rebuildGroups; tapping it opens the editor with request code 0.
                    if (position == groups.size() - 1) {
                        Context activityContext = V9AddressBookEditRelationshipActivity.this.context;
                        Intent intent = new Intent(activityContext, EditRelationshipActivity2.class);
                        intent.putExtra("result", activityContext.getString(R.string.address_book_relationship_input_placeholder));
                        intent.putExtra("title", activityContext.getString(R.string.address_book_relation));
                        startActivityForResult(intent, 0);
                    } else {
                        AddressBookGroup row = groups.get(position);
                        // Tapping toggles the row: id and name are added or removed together, and
                        // the background changes at once without a full redraw.
                        if(selectedIds.contains(row.getId().toString())) {
                            holderItem.label.setBackground(null);
                            selectedIds.remove(row.getId().toString());
                            selectedNames.remove(row.getGroupName());
                        } else {
                            holderItem.label.setBackgroundResource(R.drawable.v9_btn_gray_shape);
                            selectedIds.add(row.getId().toString());
                            selectedNames.add(row.getGroupName());
                        }
                    }
                }
            });


            return convertView;
        }

    }
}
