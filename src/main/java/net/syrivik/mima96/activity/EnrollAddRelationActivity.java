/*
 * Lets the user pick contacts from a paged server list and returns the picks to the caller.
 * onCreate reads the caller's current picks, keeps only their ids in selectedIds and empties
 * selectedContacts. Each page fetched by getRegisterList adds its rows to allContacts and
 * re-selects rows whose id is in selectedIds. The adapter toggles rows in and out of
 * selectedContacts. Both the back and confirm buttons sort the picks by id and return them with
 * result code 1. Adding or editing a contact opens EnrollRelationEditActivity; when it answers
 * with code 1, page 1 is reloaded and the picks are rebuilt by id.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EnrollContact;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登记添加联系人
 */
public class EnrollAddRelationActivity extends Activity {

    /**
     * Backing list of the adapter, which holds this same instance. It is cleared and refilled,
     * never replaced, so the adapter keeps seeing the current rows.
     */
    public List<EnrollContact> allContacts = new ArrayList<EnrollContact>();
    public ListView listView;
    public ImageButton backButton;
    public EnrollContactAdapter adapter;
    public TextView sureButton;
    public Context context;
    /**
     * Replaced in onCreate by the list passed in under "list". Membership here, judged by
     * EnrollContact's equals, decides the tick icon of each row.
     */
    public List<EnrollContact> selectedContacts = new ArrayList<EnrollContact>();
    /**
     * Ids of contacts to re-select when their rows arrive from the server. They survive a reload
     * while selectedContacts is emptied.
     */
    public List<Integer> selectedIds = new ArrayList<Integer>();
    public View dialogView;
    public LinearLayout footerLayout;
    // ListView底部文字
    public TextView footerText;
    // ListView底部View的进度条
    public ProgressBar progressBar;
    public LayoutInflater inflater;
    // 是否在加载更多数据
    public boolean loading;
    // 是否没有更多数据
    public boolean noMoreData;
    // 当前页
    public int page = 1;
    public RelativeLayout contactLayout;
    /**
     * Created by dialogs and dismissed by its own button.
     */
    public AlertDialog dialog;

    /**
     * Shows a server message in a custom dialog. Its button dismisses the dialog and also closes
     * the activity, so an unsuccessful list response ends the screen.
     */
    public void dialogs(String msg){
        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);
        TextView btn = (TextView)dialogView.findViewById(R.id.sure);
        TextView t1 = (TextView)dialogView.findViewById(R.id.title1);
        t1.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EnrollAddRelationActivity.this.finish();
            }
        });

        dialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }
    public final void setListeners(){


        // Going back does not discard changes: it returns the same sorted selection with result
        // code 1, just as the confirm button does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the myself contact sits at index 0, it is lifted out, the rest are sorted by
                // id in descending order, and it is put back first. For ids self 7, 3, 9, 5 the
                // result is 7, 9, 5, 3. When myself is elsewhere, the whole list is sorted and it
                // lands where its id places it.
                if(selectedContacts.size()>0 && selectedContacts.get(0).isIsmyself()){
                    EnrollContact enrollContact = selectedContacts.get(0);
                    selectedContacts.remove(0);
                    Collections.sort(selectedContacts, new Comparator<EnrollContact>() {
                        @Override
                        public int compare(EnrollContact o1, EnrollContact o2) {
                            Integer id2 = new Integer(o2.getId());
                            Integer id1 = new Integer(o1.getId());
                            return id2.compareTo(id1);
                        }
                    });
                    selectedContacts.add(0, enrollContact);
                    Intent intent = new Intent();
                    // The list travels as a Serializable extra; the caller reads it back under
                    // "list".
                    intent.putExtra("list", (Serializable)selectedContacts);
                    setResult(1, intent);//回传数据
                    finish();
                }else{
                    Collections.sort(selectedContacts, new Comparator<EnrollContact>() {
                        @Override
                        public int compare(EnrollContact o1, EnrollContact o2) {
                            Integer id2 = new Integer(o2.getId());
                            Integer id1 = new Integer(o1.getId());
                            return id2.compareTo(id1);
                        }
                    });
                    Intent intent = new Intent();
                    intent.putExtra("list", (Serializable)selectedContacts);
                    setResult(1, intent);//回传数据
                    finish();
                }
            }
        });

        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the editor in add mode with request code 1; onActivityResult acts only on
                // its result code.
                Intent intent = new Intent(getContext(EnrollAddRelationActivity.this),EnrollRelationEditActivity.class);
                intent.putExtra("type", "add");
                startActivityForResult(intent, 1);
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the same ordering and result as the back button; see that listener for
                // the worked example.
                Log.i("size=",""+selectedContacts.size());
                if(selectedContacts.size()>0 && selectedContacts.get(0).isIsmyself()){
                    EnrollContact enrollContact = selectedContacts.get(0);
                    selectedContacts.remove(0);
                    Collections.sort(selectedContacts, new Comparator<EnrollContact>() {
                        @Override
                        public int compare(EnrollContact o1, EnrollContact o2) {
                            Integer id2 = new Integer(o2.getId());
                            Integer id1 = new Integer(o1.getId());
                            return id2.compareTo(id1);
                        }
                    });
                    selectedContacts.add(0, enrollContact);
                    Intent intent = new Intent();
                    intent.putExtra("list", (Serializable)selectedContacts);
                    setResult(1, intent);//回传数据
                    finish();
                }else{
                    Collections.sort(selectedContacts, new Comparator<EnrollContact>() {
                        @Override
                        public int compare(EnrollContact o1, EnrollContact o2) {
                            Integer id2 = new Integer(o2.getId());
                            Integer id1 = new Integer(o1.getId());
                            return id2.compareTo(id1);
                        }
                    });
                    Intent intent = new Intent();
                    intent.putExtra("list", (Serializable)selectedContacts);
                    setResult(1, intent);//回传数据
                    finish();
                }
            }
        });
    }

    /**
     * Renders the rows of allContacts and changes selectedContacts on tap. It reads inflater and
     * selectedContacts from the enclosing activity, so it may only be used once inflater is set.
     */
    public class EnrollContactAdapter extends BaseAdapter{

        public List<EnrollContact> contacts;
        public EnrollContactAdapter(List<EnrollContact> contacts){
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
            // The position doubles as the row id; contact ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnrollContactViewHolder enrollContactViewHolder;
            View view;
            // Reuses a recycled row and its holder from the tag when one is given, so the child
            // views are looked up only once per inflated row.
            if(convertView==null){
                view = inflater.inflate(R.layout.enroll_add_relation_item,parent,false);
                enrollContactViewHolder = new EnrollContactViewHolder();
                enrollContactViewHolder.nameView = (TextView)view.findViewById(R.id.name);
                enrollContactViewHolder.selfView = (TextView)view.findViewById(R.id.meself);
                enrollContactViewHolder.phoneView = (TextView)view.findViewById(R.id.phone_tv);
                enrollContactViewHolder.idCardView = (TextView)view.findViewById(R.id.idcard_tv);
                enrollContactViewHolder.editButton = (TextView)view.findViewById(R.id.edit);
                enrollContactViewHolder.selectIcon = (android.widget.ImageView)view.findViewById(R.id.select);
                view.setTag(enrollContactViewHolder);
            }else{
                view = convertView;
                enrollContactViewHolder = (EnrollContactViewHolder)convertView.getTag();
            }
            final EnrollContact contact = contacts.get(position);
            // 添加数据
            enrollContactViewHolder.nameView.setText(contact.getName());
            enrollContactViewHolder.phoneView.setText(contact.getMobilephone());
            enrollContactViewHolder.idCardView.setText(contact.getIdcard());
            // The tick state is recomputed on every bind because a recycled row still shows the
            // icon of the contact it held before.
            if(selectedContacts.contains(contact)){
                enrollContactViewHolder.selectIcon.setBackgroundResource(R.drawable.enroll_select_on);
            }else{
                enrollContactViewHolder.selectIcon.setBackgroundResource(R.drawable.enroll_select_out);
            }
            if(contact.isIsmyself()){
                enrollContactViewHolder.selfView.setVisibility(View.VISIBLE);
            }else{
                enrollContactViewHolder.selfView.setVisibility(View.GONE);
            }
            // Listeners are reattached on every bind so they capture the contact now at this
            // position, not the one a recycled row showed earlier.
            enrollContactViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(EnrollAddRelationActivity.this),EnrollRelationEditActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("relation", contact);
                    startActivityForResult(intent, 1);
                }
            });
            enrollContactViewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles membership. The myself contact goes to index 0 so the button
                    // handlers keep it first; other contacts are appended. The whole list is
                    // redrawn to refresh every icon.
                    if(selectedContacts.contains(contact)){
                        int index  = selectedContacts.indexOf(contact);
                        selectedContacts.remove(index);
                        getAdapter(EnrollAddRelationActivity.this).notifyDataSetChanged();
                    }else{
                        if(contact.isIsmyself()){
                            selectedContacts.add(0, contact);
                        }else{
                            selectedContacts.add(contact);
                        }
                        getAdapter(EnrollAddRelationActivity.this).notifyDataSetChanged();
                    }
                }
            });
            return view;
        }
    }
    /**
     * Caches the child views of one row and is stored as the row view's tag.
     */
    public static class EnrollContactViewHolder{
        public TextView nameView;
        public TextView selfView;
        public TextView phoneView;
        public TextView idCardView;
        public TextView editButton;
        public android.widget.ImageView selectIcon;
    }

    /**
     * 获取登记联系人列表
     */
    public void getRegisterList(final int pageNum) {
        // Requests one page of the signed-in user's contacts. pageNum is sent as pageNo, while the
        // handling below reads the page field, so callers pass page.
        String url = "https://api.service.example/apiv3/app/a2i/ec/contact/list/"+CrashApplication.getInstance().getUid()+"?pageNo="+pageNum;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "ec_contact_list", false) {

            @Override
            public void onError(VolleyError error) {
                // On failure the loading flag is cleared, page steps back by one when past the
                // first page, and the footer spinner is hidden.
                loading = false;
                if (page > 1)
                    page--;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {

                Log.i("TAG", "onMySuccess: "+result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A false success flag shows the message in a dialog that closes the screen.
                    if (json.getBoolean("success")) {
                        loading = false;
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            allContacts.clear();
                        }
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = json.getJSONObject("data");
                        JSONArray listJSON = data.getJSONArray("list");
                        int length = listJSON.length();
                        if(listJSON.length() > 0){
                            for(int i=0; i<listJSON.length();i++) {
                                JSONObject jsonObject = listJSON.getJSONObject(i);
                                EnrollContact item = mapper.readValue(jsonObject.toString(), EnrollContact.class);
                                // Skips rows already listed, as judged by equals, so a repeated
                                // page does not duplicate them.
                                if(!allContacts.contains(item)){
                                    allContacts.add(item);
                                }
                                // Rebuilds the selection by id. selectedContacts was emptied
                                // before the request, so the picks come back as the fresh objects
                                // the adapter compares against. They are appended in server order,
                                // so myself is not moved to the front here.
                                if(selectedIds.contains(item.getId())){
                                    selectedContacts.add(item);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page shows the no-data text. An empty later page sets
                            // noMoreData and shows the end-of-list text.
                            if(page == 1 && listJSON.length() == 0){
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.no_data));
                                progressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }else{
                                noMoreData = true;
                                footerText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        dialogs(json.getString("message"));
                    }
                } catch (Exception e) {
                    // A malformed response or a mapping failure is handled like a network error.
                    e.printStackTrace();
                    loading = false;
                    if (page > 1)
                        page--;
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
    }
    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 so the system font-size setting does not change this screen's
        // text; the configuration is rewritten only when the scale differs.
        Resources res = super.getResources();
        if (res != null) {
            android.content.res.Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }
    /**
     * Needs inflater, which onCreate sets before calling this. The footer holds the spinner and
     * the no-data and end-of-list text.
     */
    public final void initViews(){
        backButton = (ImageButton)findViewById(R.id.back);
        sureButton = (TextView)findViewById(R.id.sure);
        contactLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        listView = (ListView)findViewById(R.id.listView);
        adapter = new EnrollContactAdapter(allContacts);
        listView.setAdapter(adapter);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null,
                false);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerLayout);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_add_relationer);
        // The caller must pass a list under "list". Only its ids are kept; the list is then
        // emptied so the selection is rebuilt by id from server rows.
        selectedContacts = (ArrayList<EnrollContact>)getIntent().getSerializableExtra("list");
        if(selectedContacts.size()>0){
            for(int i=0; i< selectedContacts.size(); i++){
                selectedIds.add(selectedContacts.get(i).getId());
            }
        }
        selectedContacts.clear();
        // inflater and context must be set before initViews and the adapter use them.
        inflater = getLayoutInflater();
        context = this;
        initViews();
        setListeners();
        // Loads the first page.
        getRegisterList(page);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity start and stop to the Countly analytics SDK.
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop(){
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the editor is handled; requestCode is not checked.
        switch(resultCode){
            case 1:
                // 添加联系人之后需要更新数据列表
                selectedIds.clear();
                // Snapshots the current picks as ids and empties the list, then reloads from page
                // 1. Edited contacts are replaced by fresh server objects and re-selected by id.
                if(selectedContacts.size()>0){
                    for(int i=0; i< selectedContacts.size(); i++){
                        selectedIds.add(selectedContacts.get(i).getId());
                    }
                }
                selectedContacts.clear();

                page = 1;
                getRegisterList(page);

                break;
            default:
                break;
        }
    }
    /**
     * Static accessors that the adapter and listeners use to reach the activity's fields.
     */
    public static EnrollContactAdapter getAdapter(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.adapter;
    }

    public static Context getContext(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.context;
    }

    public static ProgressBar getProgressBar(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.progressBar;
    }

    public static TextView getFooterText(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.footerText;
    }

    public static LayoutInflater getInflater(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.inflater;
    }

    public static AlertDialog getDialog(EnrollAddRelationActivity enrollAddRelationActivity) {
        return enrollAddRelationActivity.dialog;
    }
}
