/*
 * Shows a paged list of the users invited by one user (the "user_id" extra). Each page is fetched
 * with an AuthRequest GET, parsed into InviteNew objects and appended to inviteList, which
 * InviteAdapter renders. Paging state lives in fields (pageNo, loading, noMoreData, statusQuery)
 * that the scroll listener sets before a request and the response callbacks confirm or roll back.
 * A "refresh_giftvip" broadcast or a pick in the filter popup resets to page 1, and the first
 * page's response clears the list before new rows are added. onCreate must build the views before
 * the first getBuyList call, because the callbacks update the progress bars, footer and adapter.
 */
package net.syrivik.mima96.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.InviteNew;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRegisterSecondActivity extends Activity {
    private AlertDialog alertDialog;
    private boolean refreshing;
    private boolean pending;
    private View dialogView;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;
    private ListView listView;
    private ProgressBar bodyProgress, footerProgress;
    private LinearLayout rootLayout, pagerLayout, contentLayout, footerView,emptyLayout;
    private ImageButton backButton;
    private TextView countTitle;
    private InviteAdapter adapter;
    private boolean loading;
    private Context context;
    private List<String> filterItems=new ArrayList<>();
    private List<InviteNew> inviteList = new ArrayList<>(), allInvites = new ArrayList<>();
    private TextView footerText;
    private int pageNo = 1, pageSize = 1;
    private boolean noMoreData;
    private String statusQuery = "";
    /**
     * Read once when the activity object is built; InviteAdapter uses it to choose between the
     * full and the masked phone number.
     */
    public boolean paidMember=CrashApplication.isPaidMember();
    private int filterIndex=0;
    private ToggleButton toggleButton;
    private RelativeLayout titleLayout,rightLayout;
    /**
     * listType 0 selects the record endpoint, which honours the pay-status filter, and shows
     * registration times; any other value selects the level-2 user list and shows last-logon
     * times.
     */
    private int listType=1,userId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_buy_activity);
        context = this;

        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        inflater = getLayoutInflater();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_giftvip");
        // The receiver stays registered from here until onDestroy unregisters it, so a refresh
        // broadcast can reload the list while the activity is alive.
        registerReceiver(refreshReceiver, filter,Context.RECEIVER_EXPORTED);
        userId=getIntent().getIntExtra("user_id",0);
        // An intent without "index" leaves listType at 0, the record-list mode.
        listType=getIntent().getIntExtra("index",0);
        filterItems.add(getString(R.string.invite_item_all));
        filterItems.add(getString(R.string.invite_item_buy));
        filterItems.add(getString(R.string.invite_item_no_buy));
        initViews();
        initData();
        setListeners();
        // The first load uses page 1 with an empty status query, so no filter is applied until the
        // popup sets one.
        getBuyList(pageNo,statusQuery);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh drops any active filter and paging state, then reloads from page 1; the
            // first-page response clears the old rows.
            if (action.equals("refresh_giftvip")) {
               pageNo=1;
               noMoreData=false;
               statusQuery="";
                getBuyList(1,"");
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Colours characters start to end-1 with the given hex colour and draws them at 45 pixels; the
     * rest of the text keeps the TextView's style.
     */
    private SpannableString createColoredText(String text, String colorHex, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(colorHex));
        spannableString.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(45), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initViews() {
       backButton= findViewById(R.id.menu_btn);
        listView = findViewById(R.id.listView);
        countTitle=findViewById(R.id.txtCountResultTitle);
        countTitle.setText(getString(R.string.invite_register_second_mifen));
        bodyProgress = findViewById(R.id.body_progressBar);
        bodyProgress.setVisibility(View.VISIBLE);
        emptyLayout = findViewById(R.id.linearLayout);
        adapter = new InviteAdapter(inviteList);
        listView.setAdapter(adapter);
        // The footer shows the loading spinner and the end-of-list or no-history message beneath
        // the rows.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        footerText = footerView.findViewById(R.id.tvFooterMore);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("");
        listView.addFooterView(footerView);
    }

    private void initData() {
    }
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this fires only when the footer itself is
                    // the last visible row and at least 11 rows are on screen or above it.
                    if (absListView.getLastVisiblePosition() >= 10 && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        // loading stops a second page request while one is in flight; noMoreData
                        // stops paging after an empty later page.
                        if (!loading && !noMoreData) {
                            // pageNo moves forward before the request so the response callbacks
                            // see the page being loaded; the error paths move it back.
                            pageNo++;
                            loading=true;
                            footerText.setText(getString(R.string.jmui_loading));
                            footerProgress.setVisibility(View.VISIBLE);
                            footerText.setVisibility(View.VISIBLE);
                            getBuyList(pageNo,statusQuery);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    public void getBuyList(int pageNumber,String statusQuery) {
        String url ="";
        // statusQuery begins with "&", so page 2 with the paid filter ends the URL in
        // "?pageNo=2&payStatus=1"; the user_list branch ignores statusQuery and always asks for
        // level 2.
        if(listType==0){
            url = UrlBuilder.appendAppParams("https://api.invite.example/apiv3/app/a2i/invite/record/list/"+userId+"?pageNo=" + pageNumber + statusQuery);
        }else{
            url = UrlBuilder.appendAppParams("https://api.invite.example/apiv3/app/a2i/invite/record/user_list/"+userId+"?pageNo=" + pageNumber + "&level=2");
        }
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "invite_record", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading=false;
                // Undoing the increment from the scroll listener lets the next scroll retry the
                // same page; page 1 is never lowered.
                if (pageNo > 1) {
                    --pageNo;
                }
                bodyProgress.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    emptyLayout.setVisibility(View.VISIBLE);
                    bodyProgress.setVisibility(View.GONE);
                    loading=false;
                    // The callbacks read the field pageNo rather than the pageNumber argument, so
                    // every caller sets the field to the page it requests.
                    if (pageNo == 1) {
                        inviteList.clear();
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        array.length();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                InviteNew invite = mapper.readValue(jsonObject.toString(), InviteNew.class);

                                // contains relies on InviteNew's equality, so a row that compares
                                // equal to one already loaded is skipped rather than shown twice.
                                if(!inviteList.contains(invite)){
                                    inviteList.add(invite);
                                }

                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the no-history text; noMoreData stays
                            // false, so a later refresh or filter pick can still page normally.
                            if (pageNo == 1 && array.length() == 0) {
                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.invite_no_history));
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page after the first ends paging until a refresh or
                                // filter pick resets noMoreData.
                                noMoreData=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A non-zero code shows the server's message and rolls back the page
                        // number, as in the network error path.
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        loading=false;
                        if (pageNo > 1) {
                            --pageNo;
                        }
                        bodyProgress.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    // A parse or mapping failure takes the same rollback path as a network error,
                    // so a later scroll can request the page again.
                    exception.printStackTrace();
                    loading=false;
                    if (pageNo > 1) {
                        --pageNo;
                    }
                    bodyProgress.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        };
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void dialog(){
        dialogView =LayoutInflater.from(context).inflate(R.layout.invite_dialog, null);
        ListView items=dialogView.findViewById(R.id.listView);
        FilterAdapter adapter= new FilterAdapter();
        items.setAdapter(adapter);
        PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed width of 300 pixels replaces the MATCH_PARENT width given to the constructor.
        popupWindow.setWidth(300);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each choice restarts from page 1 and stores the query in statusQuery, so later
                // pages fetched by scrolling keep the same filter.
                pageNo=1;
                noMoreData=false;
                // Positions follow filterItems: 0 clears the filter, 1 adds "&payStatus=1", 2 adds
                // "&payStatus=0".
                if(position==0){
                    statusQuery="";
                    getBuyList(1,"");
                }else if(position==1){

                    statusQuery="&payStatus=1";
                    getBuyList(1, "&payStatus=1");
                }else if(position==2){
                    statusQuery="&payStatus=0";
                    getBuyList(1, "&payStatus=0");
                }
                popupWindow.dismiss();
            }
        });

    }

    public void open() {

    }

    public void close() {

    }

    /**
     * Renders one invited user per row; items is the same list object as inviteList, so the
     * additions and clears in getBuyList show after notifyDataSetChanged.
     */
    public class InviteAdapter extends BaseAdapter {

        List<InviteNew> items;

        public InviteAdapter(List<InviteNew> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the ViewHolder kept in the tag saves the
            // findViewById lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.invite_register_item2, parent,false);
                holder = new ViewHolder();
                holder.titleText = convertView.findViewById(R.id.title);
                holder.timeText=convertView.findViewById(R.id.time);
                holder.phoneText=convertView.findViewById(R.id.phone);
                holder.secondMiText=convertView.findViewById(R.id.second_mi);
                holder.vipIcon=convertView.findViewById(R.id.is_vip);
                holder.costText=convertView.findViewById(R.id.cost);
                holder.cost2Text=convertView.findViewById(R.id.cost2);
                holder.headImage = convertView.findViewById(R.id.my_head_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InviteNew invite = items.get(position);
            holder.titleText.setText(invite.getName());
            if(listType==0){
                holder.timeText.setText(invite.getRegistertime());
            }else {
                holder.timeText.setText(invite.getLastlogontime());
            }

            // non-paid members only see a masked phone number
            String phoneNumber="";
            if(paidMember){
                phoneNumber=invite.getMobilephone();
            }else{
                phoneNumber=invite.getMobilephone();
                // For numbers longer than 10 characters, characters 3 to 6 are replaced, so
                // "12345678901" becomes "123****8901"; shorter numbers are shown unchanged.
                if(phoneNumber.length()>10){
                    String before=phoneNumber.substring(0,3);
                    String after=phoneNumber.substring(7);
                    phoneNumber=before+"****"+after;
                }
            }
            holder.phoneText.setText(phoneNumber);
            // The count comes before a trailing "人", and the red span below stops one character
            // short so that suffix keeps the normal style.
            String countStr=getString(R.string.invite_register_second_mifen)+invite.getDev_count()+""+"人";
            if(invite.getIsvip()==1){
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so row layouts line up
                // whether or not the user is a VIP.
                holder.vipIcon.setVisibility(View.INVISIBLE);
            }
            holder.secondMiText.setText(createColoredText(countStr,"#f90303",4,countStr.length()-1));
            ImageLoader.getInstance().displayImage(invite.getPhoto(), holder.headImage, displayOptions);
            // The prefix "一级贡献度:¥" has seven characters, so the span from index 6 starts at "¥"; a
            // cost of "12.5" gives length 11 and colours "¥12.5". A null cost is shown as 0.
            String costStr="一级贡献度:¥"+((invite.getCost()==null?"0":invite.getCost()));
            holder.costText.setText(createColoredText(costStr,"#f90303",6,costStr.length()));
            holder.cost2Text.setVisibility(View.GONE);
            return convertView;
        }
    }
    /**
     * Lists the filter labels from filterItems; its positions match the cases handled by the
     * popup's item click listener.
     */
    public class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterItems.size();
        }

        @Override
        public Object getItem(int i) {
            return filterItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.invite_dialog_item, parent,false);
                holder = new ViewHolder();
                holder.titleText = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(filterItems.get(position));
            // Each filter label gets its own colour: dark grey for all, blue for bought, red for
            // not bought.
            if (position == 0) {
                holder.titleText.setTextColor(Color.parseColor("#333333"));
            } else if (position == 1) {
                holder.titleText.setTextColor(Color.parseColor("#0767FA"));
            } else if (position == 2) {
                holder.titleText.setTextColor(Color.parseColor("#F90807"));
            }
            return convertView;
        }
    }
    /**
     * Shared by both adapters; FilterAdapter fills only titleText, while InviteAdapter fills the
     * row fields it shows.
     */
    static class ViewHolder {
        TextView titleText;
        TextView subtitle;
        TextView timeText;
        TextView remark;
        TextView phoneText, secondMiText,cost2Text;
        TextView costText;
        ImageView vipIcon;
        CircleImageView headImage;
    }
}
