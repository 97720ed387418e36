/*
 * Shows an invite screen whose list carries a shared header: point, spending and referrer
 * summaries above two tabs, one for registered invitees and one for purchases. onCreate builds the
 * views, wires the listeners and fetches the first page of registrations. Each tab keeps its own
 * list, page number, loading flag and ended flag, and switching tabs swaps which adapter the one
 * ListView shows. Scrolling to the bottom once scrolling stops asks for the next page. A
 * "refresh_giftvip" broadcast reloads the current tab from page one. The gift-VIP status read from
 * the server goes to the InviteGiveVip screen and comes back through onActivityResult.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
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

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.InviteNew;
import net.syrivik.mima96.ui.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRegisterListActivity extends Activity {
    /**
     * Labels for the purchase filter popup, added in onCreate in the order all, bought, not
     * bought; the popup's click handler maps positions 0, 1 and 2 to the same order, so the two
     * must stay aligned.
     */
    public List<String> list = new ArrayList();
    public TextView filterText;
    public LinearLayout inviteButton;
    public LinearLayout teacherButton;
    public LinearLayout infoButton;
    public LayoutInflater inflater;


    public ImageView image1View;
    public ImageView image2View;
    public TextView scoreText;
    public TextView moneyText;
    public TextView nameText;
    public TextView inviteTimeText;
    public TextView personText;
    public RelativeLayout registerBox;
    public RelativeLayout buyBox;
    public LinearLayout infoBox;
    public LinearLayout registerTab;
    public LinearLayout buyTab;
    public LinearLayout registerPanel;
    public LinearLayout buyPanel;
    public TextView registerTabText;
    public TextView buyTabText;
    public ToggleButton selectAllToggle;
    public TextView inviteGoText;
    public TextView openGoText;
    public LinearLayout selectBox;

    public ImageButton menuButton;
    public ImageView rankButton;

    /**
     * Read once when the activity instance is built, so a membership change during this screen's
     * life does not unmask phone numbers until the activity is recreated.
     */
    public boolean isPaid = CrashApplication.isPaidMember();
    /**
     * Set when a purchase-page request starts from the scroll listener; while true, further
     * bottom-of-list scrolls on that tab request nothing.
     */
    public boolean buyLoading;

    public BuyAdapter buyAdapter;
    public RegisterAdapter registerAdapter;

    /**
     * Guards the registration tab against overlapping page requests; every success, error and
     * parse-failure path in getRegisterList sets it back to false.
     */
    public boolean registerLoading;

    /**
     * Set once a page after the first returns an empty list; it stops further scroll paging until
     * the refresh broadcast clears it.
     */
    public boolean registerEnded;
    public boolean buyEnded;

    /**
     * Both lists are handed by reference to their adapters in initViews, so they must be cleared
     * and filled in place; assigning a new list would leave the adapter showing the old one.
     */
    public List<InviteNew> buyList=new ArrayList<>();
    public List<InviteNew> registerList=new ArrayList<>();
    /**
     * Pages start at 1; page 1 replaces the registration list's contents, and higher pages append
     * to them.
     */
    public int buyPage=1;
    public int registerPage=1;

    public View dialogView;

    public Context context;
    public LinearLayout headerView;
    public LinearLayout footerLayout;
    public TextView footerText;
    public TextView timesText;
    public TextView invitePeopleText;

    public AlertDialog alertDialog;

    /**
     * Query fragment appended to purchase requests, set by the filter popup: empty for all,
     * "&payStatus=1" or "&payStatus=0" otherwise; later scroll pages reuse it so paging keeps the
     * active filter.
     */
    public String payStatusParam="";

    public ProgressBar bodyProgress;

    public ProgressBar footerProgress;

    public ListView listView;
    public LinearLayout listContainer;

    public RelativeLayout titleBox;

    public DisplayImageOptions imageOptions;
    /**
     * 0 when the server reports the gift VIP as open and 1 when it is not; it is sent to
     * InviteGiveVip as extra "se" and replaced by the value that screen returns.
     */
    public int giftVipStatus=0;
    /**
     * 0 means the registration tab is shown and 1 the purchase tab; the scroll, item-click and
     * refresh handlers branch on it.
     */
    public int currentTab=0;

    /**
     * Tag for the InviteGiveVip launch; onActivityResult only accepts results carrying this same
     * code.
     */
    public int requestCode=1;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the activity
     * exists.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only the visible tab from page 1. The registration path also clears the
            // ended flag so paging can resume; the purchase path resets the filter to all.
            if (intent.getAction().equals("refresh_giftvip")) {
                if(currentTab==0){
                    registerPage=1;
                    setRegisterEnded(false);
                    getRegisterList(registerPage);
                }else{
                    buyPage=1;
                    payStatusParam="";
                    getBuyList(buyPage,payStatusParam);
                }
            }
        }
    };

    /**
     * The order matters: the filter labels and views must exist before bindClickListeners attaches
     * listeners to those view fields, and the first fetch runs last so its callbacks find the
     * header views ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_register_activity);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        context = this;
        inflater = getLayoutInflater();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_giftvip");
        // RECEIVER_EXPORTED is the flag newer Android versions require when registering a receiver
        // at runtime for a broadcast action.
        registerReceiver(refreshReceiver, filter,RECEIVER_EXPORTED);
        list.add(getString(R.string.invite_item_all));
        list.add(getString(R.string.invite_item_buy));
        list.add(getString(R.string.invite_item_no_buy));
        initViews();
        initState();
        bindClickListeners();
        // registerPage is still 1 here, so this first call also clears the registration list
        // before filling it.
        getRegisterList(registerPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; skipping it would leak the receiver with
        // the destroyed activity.
        unregisterReceiver(refreshReceiver);
    }

    public final void initState() {
    }

    /**
     * Wires every tap, toggle and scroll handler; each handler reads the view fields that
     * initViews has already filled.
     */
    public final void bindClickListeners() {

        menuButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Without a network connection only a toast is shown and nothing is started; the
                // teacher button below uses the same check.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext().getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(getContext(), InviteSocreListActivity.class);
                intent.putExtra("month","");
                startActivity(intent);
            }
        });

        rankButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The current gift-VIP status goes out as "se", and the launch uses requestCode so
                // the updated status can be matched on return.
                Intent cancelIntent=new Intent();
                cancelIntent.setClass(getContext(), InviteGiveVip.class);
                cancelIntent.putExtra("se",giftVipStatus);
                startActivityForResult(cancelIntent, requestCode);
            }
        });

        teacherButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext().getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(getContext(), TeacherInOutListActivity.class);
                startActivity(intent);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });

        filterText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog();
            }
        });
        inviteGoText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Segmentation sent with the analytics event: app version, platform and source;
                // the event is recorded with count 1 before the share screen opens.
                Map<String, Object> reportData = new HashMap<>();
                reportData.put("appVersion", "Android" + CrashApplication.version);
                reportData.put("appPlat", "Android");
                reportData.put("countlySource", "invite");
                Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", reportData, 1);

                Intent cancelIntent=new Intent(getContext(), ShareMimakuActivity.class);
                cancelIntent.putExtra("title","推荐星河");
                cancelIntent.putExtra("type","invite");
                startActivity(cancelIntent);
            }
        });
        openGoText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent cancelIntent=new Intent(getContext(), OpenRoadListActivity.class);
                startActivity(cancelIntent);
            }
        });

        registerTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Marks the registration tab active before the adapter swap, so scroll and
                // item-click handlers that run afterwards use registration paging.
                currentTab=0;
                getRegisterTab().setBackgroundResource(R.drawable.invite_shape2);
                getBuyTab().setBackground(getResources().getDrawable(android.R.color.transparent));
                getRegisterPanel().setVisibility(View.VISIBLE);
                getBuyPanel().setVisibility(View.GONE);

                getBuyTabText().setTextColor(Color.parseColor("#AA57CD"));
                getRegisterTabText().setTextColor(Color.parseColor("#ffffff"));

                // Swapping adapters leaves the header and footer in place, because they were added
                // to the ListView itself and not to an adapter.
                getListView().setAdapter(getRegisterAdapter());

                // Data is fetched only when the list is empty, so switching back and forth keeps
                // loaded pages and the current page number.
                if(registerList.size()==0){
                    registerPage=1;
                    getRegisterList(registerPage);
                }
            }
        });

        buyTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                currentTab=1;
                getBuyTab().setBackgroundResource(R.drawable.invite_shape2);
                getRegisterTab().setBackground(getResources().getDrawable(android.R.color.transparent));
                getRegisterPanel().setVisibility(View.GONE);
                getBuyPanel().setVisibility(View.VISIBLE);

                getRegisterTabText().setTextColor(Color.parseColor("#AA57CD"));
                getBuyTabText().setTextColor(Color.parseColor("#ffffff"));

                // The purchase adapter's list starts empty, so the first switch to this tab
                // triggers the page-1 fetch just below.
                getListView().setAdapter(getBuyAdapter());

                if(buyList.size()==0){
                    buyPage=1;
                    getBuyList(buyPage,payStatusParam);
                }
            }
        });

        // ListView positions count the header as 0, so list row i is position i + 1; a tap on the
        // header makes get(-1) throw, and the catch absorbs it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                try {

                    // Only registration rows open a detail screen; purchase rows ignore taps.
                    if (currentTab != 0) return;
                    Log.e("TAG", "onItemClick: "+registerList.get(position-1).getId() );
                    // position - 1 equal to the list size is the footer view, the one row after
                    // the data rows.
                    if (position-1 == registerList.size()) return;
                    Intent secondIntent = new Intent(getContext(), InviteRegisterSecondActivity.class);
                    secondIntent.putExtra("user_id", registerList.get(position-1).getId());
                    secondIntent.putExtra("index",0);
                    startActivity(secondIntent);
                } catch (Exception e) {
                }
            }
        });

        // Branches on giftVipStatus rather than on the new checked value b, so the result depends
        // on the last status read from the server or returned by InviteGiveVip.
        selectAllToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(giftVipStatus==0){
                    close();
                }else{
                    open();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page is requested only after scrolling stops, not on every scroll
                // frame.
                if(scrollState==SCROLL_STATE_IDLE){
                    if(currentTab==0){
                        // Paging is skipped until the last visible position reaches 10, which
                        // keeps short lists from requesting more just because they fit on screen.
                        if(absListView.getLastVisiblePosition()>=10) {
                            // getCount includes the header and footer. With 20 rows the count is
                            // 22, so the request fires only when position 21, the footer, is
                            // visible and no request is running or finished.
                            if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)&&!isRegisterLoading()&&!isRegisterEnded()) {
                                // The page is incremented before the request; a failed request
                                // steps it back down so the same page is asked for again.
                                registerPage+=1;
                                setRegisterLoading(true);
                                getFooterText().setText(getString(R.string.jmui_loading));
                                getFooterProgress().setVisibility(View.VISIBLE);
                                getFooterText().setVisibility(View.VISIBLE);
                                getRegisterList(registerPage);
                            }
                        }
                    }else{
                        if(absListView.getLastVisiblePosition()>=10) {
                            if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)&&!isBuyLoading()&&!isBuyEnded()) {
                                buyPage+=1;
                                setBuyLoading(true);
                                getFooterText().setText(getString(R.string.jmui_loading));
                                getFooterText().setVisibility(View.VISIBLE);
                                getFooterProgress().setVisibility(View.VISIBLE);
                                getBuyList(buyPage,payStatusParam);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Opens the filter list as a dropdown under filterText; picking an entry restarts the purchase
     * list at page 1 with that filter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.invite_dialog, null);

        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        listView.setAdapter(new FilterAdapter());

        PopupWindow popWindow = new PopupWindow(dialogView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The width set here overrides MATCH_PARENT from the constructor and is in pixels; the
        // centring offset below uses the same 300.
        popWindow.setWidth(300);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        // 刷新状态
        popWindow.update();

        // The x offset centres the popup under the filter text: with a 200-pixel-wide filterText,
        // -(300 - 200) / 2 gives -50, moving the popup 50 pixels left.
        popWindow.showAsDropDown(filterText, -(300- filterText.getWidth()) / 2,0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Resetting the page makes a later scroll continue from page 2 of the newly
                // filtered list.
                buyPage=1;
                // Position 1 (the bought label) requests payStatus=1 and position 2 requests
                // payStatus=0, matching the colours FilterAdapter and BuyAdapter give to those
                // statuses.
                if(position==0){
                    payStatusParam="";
                    getBuyList(1,"");
                }else if(position==1){
                    payStatusParam="&payStatus=1";
                    getBuyList(1,"&payStatus=1");
                }else if(position==2){
                    payStatusParam="&payStatus=0";
                    getBuyList(1,"&payStatus=0");
                }

                popWindow.dismiss();
            }
        });

    }

    /**
     * Finds every view, builds the header from a separate layout and attaches it with the footer
     * to the ListView, and shows the registration adapter first.
     */
    public final void initViews() {
        menuButton = (ImageButton)findViewById(R.id.menu_btn);
        rankButton = (ImageView)findViewById(R.id.paihang);

        listView = (ListView)findViewById(R.id.listView);

        bodyProgress = (ProgressBar)findViewById(R.id.body_progressBar);
        // The body spinner stays visible until the first registration response or failure hides
        // it.
        bodyProgress.setVisibility(View.VISIBLE);

        listContainer = (LinearLayout)findViewById(R.id.linearLayout);

        // Most controls, including both tabs and the filter text, live in this inflated header and
        // not in the activity layout, which is why they are found through headerView.
        headerView = (LinearLayout) getInflater().inflate(R.layout.invite_list_header, null, false);
        image1View=(ImageView)headerView.findViewById(R.id.image1);
        image2View=(ImageView)headerView.findViewById(R.id.image2);

        scoreText=(TextView)headerView.findViewById(R.id.score);
        scoreText.setText(getString(R.string.invite_register_gaining));
        moneyText=(TextView)headerView.findViewById(R.id.money);
        moneyText.setText(getString(R.string.invite_register_gaining));
        selectAllToggle=(ToggleButton)headerView.findViewById(R.id.select);
        nameText=(TextView)headerView.findViewById(R.id.name1);
        inviteTimeText=(TextView)headerView.findViewById(R.id.invite_time);
        personText=(TextView)headerView.findViewById(R.id.person_tv);
        personText.setText(getString(R.string.invite_register_gaining));
        inviteTimeText.setVisibility(View.GONE);
        invitePeopleText=(TextView)headerView.findViewById(R.id.invite_people);
        filterText=(TextView)headerView.findViewById(R.id.all_select);
        inviteGoText=(TextView)headerView.findViewById(R.id.invite_go);
        openGoText=(TextView)headerView.findViewById(R.id.open_go);

        timesText=(TextView)headerView.findViewById(R.id.invite_times);
        timesText.setVisibility(View.GONE);

        registerTabText=(TextView)headerView.findViewById(R.id.register_tv);
        buyTabText=(TextView)headerView.findViewById(R.id.buy_tv);

        selectBox=(LinearLayout)headerView.findViewById(R.id.select_box_ll);
        selectBox.setVisibility(View.GONE);

        inviteButton=(LinearLayout)headerView.findViewById(R.id.ll1);
        teacherButton=(LinearLayout)headerView.findViewById(R.id.ll2);
        infoButton=(LinearLayout)headerView.findViewById(R.id.ll3);

        titleBox=(RelativeLayout)headerView.findViewById(R.id.title_box_rl);
        titleBox.setVisibility(View.GONE);

        registerBox=(RelativeLayout)headerView.findViewById(R.id.relativeLayout2);
        buyBox=(RelativeLayout)headerView.findViewById(R.id.relativeLayout3);
        infoBox=(LinearLayout)headerView.findViewById(R.id.linearLayout2);

        registerTab=(LinearLayout)headerView.findViewById(R.id.register);
        buyTab=(LinearLayout)headerView.findViewById(R.id.buy);

        registerPanel=(LinearLayout)headerView.findViewById(R.id.linearLayout_register);
        buyPanel=(LinearLayout)headerView.findViewById(R.id.linearLayout_buy);
        buyPanel.setVisibility(View.GONE);
        registerPanel.setVisibility(View.VISIBLE);

        // The header is added before any adapter is set, and it then stays in place across later
        // adapter swaps.
        listView.addHeaderView(headerView);

        // Each adapter keeps the list object it is given, so later changes to registerList and
        // buyList reach the view once notifyDataSetChanged is called.
        registerAdapter=new RegisterAdapter(registerList);
        buyAdapter=new BuyAdapter(buyList);

        listView.setAdapter(registerAdapter);

        // The footer is the paging status row; its text and spinner show loading, no history or no
        // more data, and it starts with empty text.
        footerLayout = (LinearLayout) getInflater().inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar)footerLayout.findViewById(R.id.list_footer_progress);
        footerText = (TextView)footerLayout.findViewById(R.id.tvFooterMore);
        footerText.setText("");

        listView.addFooterView(footerLayout);

    }

    public void close(){

    }
    public void open(){

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts and stops the Countly session tracking together with the activity's visible lifetime;
     * the two calls are kept as a pair.
     */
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

    /**
     * Builds the registration-record URL from the user id and page number and handles the reply in
     * the AuthRequest callbacks below. The reply fills the header summaries and appends rows to
     * registerList. Each failure path clears the loading flag and steps the page back.
     */
    public void getRegisterList(int page) {

        String url = UrlBuilder.appendAppParams("https://api.app.example/" + "apiv3/"+"app/a2i/invite/record/reg_list/" + CrashApplication.getInstance().getUid() + "?pageNo="+page);
        Log.i("url=", url);
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "invite_record_reg_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // Stepping the page back only when above 1 lets the next scroll retry the failed
                // page; page 1 stays 1.
                setRegisterLoading(false);
                if(registerPage>1){
                    registerPage=registerPage-1;
                }

                getBodyProgress().setVisibility(View.GONE);
                getListContainer().setVisibility(View.GONE);
                getFooterProgress().setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject json;

                    json = new JSONObject(response);

                    getListContainer().setVisibility(View.VISIBLE);
                    getBodyProgress().setVisibility(View.GONE);
                    setRegisterLoading(false);
                    // On page 1 the list is emptied in place before rows are added, so a reload or
                    // refresh replaces rows instead of duplicating them.
                    if(registerPage==1){
                        registerList.clear();
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    // Ignoring unknown properties lets list entries carry fields InviteNew does
                    // not declare without making readValue throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


                    // Any code other than 0 is a server-side failure: its message is toasted and
                    // the same rollback as onError is applied.
                    if (json.getInt("code") == 0) {

                        JSONObject data = json.getJSONObject("data");
                        JSONObject userPoints=data.getJSONObject("userPoints");
                        JSONObject userConsume=data.getJSONObject("userConsume");

                        // This local name hides the int field, which is why the field is written
                        // through InviteRegisterListActivity.this below.
                        JSONObject giftVipStatus=data.getJSONObject("giftVipStatus");

                        JSONObject refUserObject=data.getJSONObject("refUser");


                        // The rank button appears only when a gift VIP has been granted; if not,
                        // the field keeps its previous value.
                        if(giftVipStatus.getBoolean("hasGrantedGiftVip")){
                            getRankButton().setVisibility(View.VISIBLE);
                            if(giftVipStatus.getBoolean("openGiftVip")){
                                InviteRegisterListActivity.this.giftVipStatus=0;
                            }else{
                                InviteRegisterListActivity.this.giftVipStatus=1;
                            }
                        }else{
                            getRankButton().setVisibility(View.GONE);
                        }
                        // Concatenating a double shows its Java form, so a score of 12 appears as
                        // "12.0".
                        scoreText.setText(""+userPoints.getDouble("score"));
                        moneyText.setText(""+userConsume.getDouble("totalAmount"));

                        // A positive agent_id shows the referrer's name; 0 or less hides the whole
                        // referrer box.
                        if(refUserObject.getInt("agent_id")>0){
                            nameText.setText(refUserObject.getString("agent_name"));
                        }else{
                            infoBox.setVisibility(View.GONE);
                        }

                        timesText.setText(getString(R.string.invite_item_you_invite_in)+""+data.getInt("regSize")+"人");

                        personText.setText(data.getInt("regSize")+"人");

                        getRegisterBox().setVisibility(View.GONE);
                        getBuyBox().setVisibility(View.GONE);

                        JSONArray arr = data.getJSONArray("list");
                        int len = arr.length();


                        // getJSONObject and getJSONArray throw when a key is missing, so a reply
                        // lacking userPoints, list or similar ends up in the catch below, not in
                        // this branch.
                        if (len > 0) {

                            for (int i = 0; i < len; i++) {
                                InviteNew item = mapper.readValue(arr.getJSONObject(i).toString(), InviteNew.class);
                                // Rows equal to one already held, by InviteNew's equals, are
                                // skipped, which avoids duplicates if pages overlap.
                                if (!registerList.contains(item))
                                    registerList.add(item);
                            }

                            getFooterText().setVisibility(View.GONE);
                            getFooterProgress().setVisibility(View.GONE);
                            getRegisterAdapter().notifyDataSetChanged();
                        } else {
                            // An empty page 1 means the user has no invite records, so the footer
                            // shows the no-history text and the ended flag stays false.
                            if (registerPage == 1 && arr.length() == 0) {
                                getFooterText().setText(getString(R.string.invite_no_history));
                                getFooterProgress().setVisibility(View.GONE);
                                getRegisterAdapter().notifyDataSetChanged();
                            } else {
                                // An empty later page marks the end, which stops the scroll
                                // listener from asking for more until the refresh broadcast clears
                                // the flag.
                                setRegisterEnded(true);

                                getFooterText().setVisibility(View.VISIBLE);
                                getFooterProgress().setVisibility(View.GONE);
                                getFooterText().setText(getString(R.string.message_board_no_more_data));
                                getRegisterAdapter().notifyDataSetChanged();
                            }

                        }

                    } else {
                        Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                        setRegisterLoading(false);
                        if(registerPage>1){
                            registerPage=registerPage-1;
                        }
                        getBodyProgress().setVisibility(View.GONE);
                        getListContainer().setVisibility(View.GONE);
                        getFooterProgress().setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // JSON and Jackson parse failures get the same rollback as onError: loading
                    // cleared, page stepped back, body progress and list container hidden.
                    setRegisterLoading(false);
                    if(registerPage>1){
                        registerPage=registerPage-1;
                    }

                    getBodyProgress().setVisibility(View.GONE);
                    getListContainer().setVisibility(View.GONE);
                    getFooterProgress().setVisibility(View.GONE);
                }

            }


        };

    }

    public void getBuyList(int page,String payWay) {

    }



    /**
     * Renders one registration row per InviteNew with name, registration time, phone, a VIP badge,
     * an avatar and a highlighted second-level count.
     */
    public class RegisterAdapter extends BaseAdapter {

        public List<InviteNew> items;

        public RegisterAdapter(List<InviteNew> items) {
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
            // Row ids are just positions, which is enough because nothing looks rows up by id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {

                convertView = getInflater().inflate(R.layout.invite_register_item2, parent, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
                holder.secondMiText = (TextView) convertView.findViewById(R.id.second_mi);
                holder.vipIcon = (ImageView) convertView.findViewById(R.id.is_vip);
                holder.headImage=(CircleImageView) convertView.findViewById(R.id.my_head_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InviteNew invite = (InviteNew) getItem(position);


            holder.titleText.setText(invite.getName());
            holder.timeText.setText(invite.getRegistertime());

            // Non-paid members only see a masked phone number
            String mobilephone=invite.getMobilephone();
            // Paid members see the full number; others see a masked form only when the number is
            // longer than 10 characters, and shorter numbers are shown as they are.
            if(isPaid()){
                mobilephone=invite.getMobilephone();
            }else{
                if(invite.getMobilephone().length()>10){
                    // Keeps the first 3 and everything from index 7 onward: "12345678901" becomes
                    // "123****8901".
                    mobilephone=invite.getMobilephone().substring(0,3)+"****"+invite.getMobilephone().substring(7);
                }
            }

            holder.phoneText.setText(mobilephone);

            String countText=getString(R.string.invite_register_second_mifen)+invite.getDev_count()+"人";

            // INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
            // between VIP and other users.
            if(invite.getIsvip()==1){
                holder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                holder.vipIcon.setVisibility(View.INVISIBLE);
            }

            // Colours from index 4 up to but not including the final character, so for a
            // 9-character text indices 4 to 7 are highlighted.
            SpannableString redSpannable= buildColoredText(countText,"#f90303",4,countText.length()-1);
            holder.secondMiText.setText(redSpannable);

            ImageLoader.getInstance().displayImage(invite.getPhoto(),holder.headImage, getImageOptions());


            return convertView;
        }
    }

    /**
     * Applies the colour and a 45-pixel text size to the same [start, end) range; start and end
     * must lie within the text, or setSpan throws.
     */
    public final SpannableString buildColoredText(String text, String color, int start, int end) {

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(45), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Shared by all three adapters; each fills only the fields its own row layout needs, so the
     * others stay null for that row.
     */
    public static class ViewHolder {
        public TextView titleText;
        public TextView nameText;
        public TextView timeText;
        public TextView phoneText;
        public TextView secondMiText;
        public TextView statusText;
        public ImageView vipIcon;
        public CircleImageView headImage;

    }

    /**
     * Renders purchase rows with type name, creation time, pay-status label, buyer name and full
     * phone number.
     */
    public class BuyAdapter extends BaseAdapter {

        public List<InviteNew> items;

        public BuyAdapter(List<InviteNew> items) {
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

            if (convertView == null) {

                convertView = getInflater().inflate(R.layout.invite_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.statusText = (TextView) convertView.findViewById(R.id.status);

                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InviteNew invite = (InviteNew) getItem(position);

            holder.titleText.setText(invite.getTypeName());
            holder.timeText.setText(invite.getCreatedAt());
            holder.statusText.setText(invite.getPayStatusName());

            // Status text is red for payStatus "0" and blue for "1"; any other value sets no
            // colour.
            if("0".equals(invite.getPayStatus())){
                holder.statusText.setTextColor(Color.parseColor("#F90807"));
            }else if("1".equals(invite.getPayStatus())){
                holder.statusText.setTextColor(Color.parseColor("#0767FA"));
            }

            holder.nameText.setText(invite.getName());
            holder.phoneText.setText(invite.getMobilephone());


            return convertView;
        }
    }



    /**
     * Feeds the filter popup from the activity's label list; its positions are the same indices
     * the popup's click handler maps to payStatus filters.
     */
    public class FilterAdapter extends BaseAdapter {

        public FilterAdapter() {

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = getInflater().inflate(R.layout.invite_dialog_item, parent, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.titleText.setText((String) getItem(position));

            // Position 0 (all) is grey, 1 is blue and 2 is red, matching the colours BuyAdapter
            // uses for payStatus "1" and "0".
            if(position==0){
                holder.titleText.setTextColor(Color.parseColor("#333333"));
            }else if(position==1){
                holder.titleText.setTextColor(Color.parseColor("#0767FA"));

            }else if(position==2){
                holder.titleText.setTextColor(Color.parseColor("#F90807"));

            }

            return convertView;
        }
    }


    private LayoutInflater getInflater() {
        return inflater;
    }

    private Context getContext() {
        return context;
    }

    public boolean isRegisterLoading() {
        return registerLoading;
    }

    public void setRegisterLoading(boolean registerLoading) {
        this.registerLoading = registerLoading;
    }

    public boolean isBuyLoading() {
        return buyLoading;
    }

    public void setBuyLoading(boolean buyLoading) {
        this.buyLoading = buyLoading;
    }

    public boolean isRegisterEnded() {
        return registerEnded;
    }

    public void setRegisterEnded(boolean registerEnded) {
        this.registerEnded = registerEnded;
    }

    public boolean isBuyEnded() {
        return buyEnded;
    }

    public BuyAdapter getBuyAdapter() {
        return buyAdapter;
    }

    public RegisterAdapter getRegisterAdapter() {
        return registerAdapter;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public RelativeLayout getRegisterBox() {
        return registerBox;
    }

    public RelativeLayout getBuyBox() {
        return buyBox;
    }

    public LinearLayout getListContainer() {
        return listContainer;
    }

    public LinearLayout getRegisterTab() {
        return registerTab;
    }

    public LinearLayout getBuyTab() {
        return buyTab;
    }

    public LinearLayout getRegisterPanel() {
        return registerPanel;
    }

    public LinearLayout getBuyPanel() {
        return buyPanel;
    }

    public TextView getRegisterTabText() {
        return registerTabText;
    }

    public TextView getBuyTabText() {
        return buyTabText;
    }

    public ListView getListView() {
        return listView;
    }

    public ProgressBar getBodyProgress() {
        return bodyProgress;
    }

    public ProgressBar getFooterProgress() {
        return footerProgress;
    }

    public TextView getFooterText() {
        return footerText;
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public ImageView getRankButton() {
        return rankButton;
    }

    /**
     * Accepts only results from the InviteGiveVip launch that carry that screen's RESULT_CODE;
     * anything else leaves giftVipStatus as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult: "+requestCode );
        if(requestCode==this.requestCode&&resultCode==InviteGiveVip.RESULT_CODE){
            Log.e("TAG", "onActivityResult: "+requestCode );
            Bundle resultBundle=data.getExtras();
            // The returned "se" value replaces the local status, so the next rank-button tap and
            // toggle change use it.
            giftVipStatus=resultBundle.getInt("se");
        }


    }
}
