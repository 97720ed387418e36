/*
 * Shows the current user's relation report orders in one list with five tabs: an unfiltered tab
 * and four tabs that each send a filter value (6, 7, 8 or 9) in the request path. Each tab keeps
 * its own report list, adapter, page number, loading flag and no-more flag, while one ListView and
 * one footer row serve them all, and switching tabs only swaps the adapter. onCreate requests page
 * 1 of every tab, scrolling to the footer fetches the active tab's next page, and a broadcast
 * reloads the active tab from page 1. Tapping a row opens a report screen chosen by membership and
 * payment status, and a long press or delete opens a confirmation dialog.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AssociateFriendActivity;
import net.syrivik.mima96.activity.AssociateFriendSimpleActivity;
import net.syrivik.mima96.activity.AssociateIntimacyActivity;
import net.syrivik.mima96.activity.AssociateIntimacySimpleActivity;
import net.syrivik.mima96.activity.AssociateJobActivity;
import net.syrivik.mima96.activity.AssociateJobSimpleActivity;
import net.syrivik.mima96.activity.AssociateRecordActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ReportMore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every tab's state lives in parallel fields named after the tab (all, friend, intimacy, job,
 * qinzi), and tabIndex 0 to 4 picks which set the tab buttons, the scroll listener and the refresh
 * receiver act on. Adding a tab means adding a list, adapter, page, loading and no-more field, a
 * loader, a button handler, and a branch in initTabs, the scroll listener and the receiver.
 */
public class CountReportMoreListActivity extends Activity {
    public ImageButton backButton;
    public Button xufeiButton;
    public Button zixunButton;
    public Button courseButton;
    public Button reportButton;
    public Button qinziButton;
    /**
     * Indicator views under the five tab buttons; exactly one is VISIBLE at a time and the others
     * are INVISIBLE rather than GONE, so the tab row keeps its layout when the selection moves.
     */
    public View xufeiImage;
    public View zixunImage;
    public View courseImage;
    public View reportImage;
    public View qinziImage;
    /**
     * Backing lists for the five adapters, in tab order 0 to 4. A page-1 success clears a list
     * before filling it and later pages append to it; the static getters at the end return these
     * same list objects, so changes made through them show in the adapters once notified.
     */
    public List<ReportMore> allReports=new ArrayList<>();
    public List<ReportMore> friendReports=new ArrayList<>();
    public List<ReportMore> intimacyReports=new ArrayList<>();
    public List<ReportMore> jobReports=new ArrayList<>();
    public List<ReportMore> qinziReports=new ArrayList<>();
    public Context context;
    /**
     * Pages for PageViewAdapter, which reads this list on every call, so it has to be assigned
     * before that adapter is used.
     */
    public ArrayList<View> pageViews;
    public LayoutInflater layoutInflater;
    /**
     * Hold the most recent delete dialog and its view; each dialog() call overwrites both, and the
     * cancel button dismisses whatever dialog this field holds when it is tapped.
     */
    public View dialogView;
    public AlertDialog dialog;
    /**
     * Page-wide spinner. Only the unfiltered loader's callbacks hide it, on success and on error
     * alike.
     */
    public ProgressBar loadingProgress;
    public ListView listView;
    public ListView listView1,listView2,listView3;
    public TextView historyText;
    /**
     * Spinner and text of the single footer row added to listView in initView. All five tabs share
     * it, so every loader's callbacks and the scroll listener write to these same two views
     * whichever tab is shown.
     */
    public ProgressBar footerProgress;
    public TextView footerText;
    /**
     * Set true by the scroll listener just before it asks for a next page and set false as soon as
     * that tab's response or error arrives. While true, further scroll-end events for that tab
     * send nothing, so scrolling keeps at most one next-page request per tab in flight.
     */
    public Boolean allLoading=false;
    public Boolean friendLoading=false;
    public Boolean intimacyLoading=false;
    public Boolean jobLoading=false;
    public Boolean qinziLoading=false;
    public ProgressBar footerProgress1,footerProgress2,footerProgress3;
    public TextView footerText1,footerText2,footerText3;
    /**
     * A no-more flag turns true only when a page after the first comes back empty. From then on,
     * scrolling to the end sends no more requests for that tab until a refresh resets it.
     */
    public Boolean allNoMore=false;
    public Boolean friendNoMore=false;
    public Boolean intimacyNoMore=false;
    public Boolean jobNoMore=false;
    public Boolean qinziNoMore=false;
    /**
     * One-based page numbers sent in the request path. The scroll listener adds one before a
     * request, the failure paths subtract one again but never go below 1, and the refresh receiver
     * sets them back to 1. Example: allPage is 3, reaching the end makes it 4, a network error
     * brings it back to 3, so the next scroll-end asks for page 4 again.
     */
    public int allPage=1;
    public int friendPage=1;
    public int intimacyPage=1;
    public int jobPage=1;
    public int qinziPage=1;
    public DisplayImageOptions imageOptions;
    /**
     * Active tab, read from the launching intent's "index" extra in onCreate and rewritten by each
     * tab button. initTabs, the scroll listener and the refresh receiver all treat any value other
     * than 0 to 3 as the fifth tab.
     */
    public int tabIndex=0;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener dataSource = new FadeInDisplayListener();
    /**
     * Created once in initTabs and kept for the activity's life; tab switches only call setAdapter
     * with one of them, so each adapter keeps its list and rows while its tab is hidden.
     */
    public AllReportAdapter allAdapter;
    public FriendReportAdapter friendAdapter;
    public IntimacyReportAdapter intimacyAdapter;
    public JobReportAdapter jobAdapter;
    public QinziReportAdapter qinziAdapter;
    /**
     * Order matters here: initView must find the views before initTabs builds the adapters and
     * highlights the tab, bindEvents needs the buttons to exist, and the five loaders come last
     * because their callbacks touch the adapters and the footer. Page 1 of every tab is requested
     * at once, not only the visible one, so switching tabs later usually needs no request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.count_report_more_list_activity);
        context=CountReportMoreListActivity.this;
        // A missing extra gives 0, the unfiltered tab; a value of 7, for example, matches none of
        // the 0 to 3 branches in initTabs and opens the fifth tab.
        tabIndex=getIntent().getIntExtra("index",0);
        // Image options show the nopho drawable both while an image loads and when loading fails,
        // and cache results in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho).cacheInMemory(true).cacheOnDisk(true).build();
        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        // Registered here and unregistered in onDestroy, so refresh broadcasts reach the receiver
        // for the whole lifetime of this activity, including while it is stopped behind another
        // screen.
        registerReceiver(this.refreshReceiver, filter,Context.RECEIVER_EXPORTED);
        initView();
        initTabs();
        bindEvents();
        getAllList();
        getFriendList();
        getQinmiList();
        getZhichangList();
        getQinziList();
    }
    /**
     * Wires the back and history controls and the five tab buttons. Each tab button does the same
     * four things for its own tab: puts its adapter on the shared list, sets tabIndex, requests
     * the tab's current page only when its list is still empty, and moves the indicator and the
     * highlight color to itself.
     */
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, AssociateRecordActivity.class);
                startActivity(intent);
            }
        });
        xufeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAdapter alone makes the list redraw from allReports; the other tab buttons
                // additionally call notifyDataSetChanged on the adapter they set.
                listView.setAdapter(allAdapter);
                tabIndex=0;
                // An empty list means the tab's first page never arrived or came back empty, so
                // the tab asks again; a tab that already has rows is shown from memory with no
                // request.
                if(allReports.size()==0){
                    getAllList();
                }
                xufeiImage.setVisibility(View.VISIBLE);
                zixunImage.setVisibility(View.INVISIBLE);
                courseImage.setVisibility(View.INVISIBLE);
                reportImage.setVisibility(View.INVISIBLE);
                qinziImage.setVisibility(View.INVISIBLE);
                // The chosen tab's text uses color zi and the other four use viewfinder_frame.
                // Each getResources call here goes through the override below, which pins the font
                // scale.
                xufeiButton.setTextColor(getResources().getColor(R.color.zi));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            }
        });
        // Tab 1 shows the list loaded with filter value 6 in the request path.
        zixunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(friendAdapter);
                friendAdapter.notifyDataSetChanged();
                tabIndex=1;
                if(friendReports.size()==0){
                    getFriendList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.zi));
                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                xufeiImage.setVisibility(View.INVISIBLE);
                zixunImage.setVisibility(View.VISIBLE);
                courseImage.setVisibility(View.INVISIBLE);
                reportImage.setVisibility(View.INVISIBLE);
                qinziImage.setVisibility(View.INVISIBLE);
            }
        });
        // Tab 2 shows the list loaded by getQinmiList with filter value 7.
        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(intimacyAdapter);
                intimacyAdapter.notifyDataSetChanged();
                tabIndex=2;
                if(intimacyReports.size()==0){
                    getQinmiList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                courseButton.setTextColor(getResources().getColor(R.color.zi));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                xufeiImage.setVisibility(View.INVISIBLE);
                zixunImage.setVisibility(View.INVISIBLE);
                courseImage.setVisibility(View.VISIBLE);
                reportImage.setVisibility(View.INVISIBLE);
                qinziImage.setVisibility(View.INVISIBLE);
            }
        });
        // Tab 3 shows the list loaded by getZhichangList with filter value 8.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(jobAdapter);
                jobAdapter.notifyDataSetChanged();
                tabIndex=3;
                if(jobReports.size()==0){
                    getZhichangList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.zi));
                qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                xufeiImage.setVisibility(View.INVISIBLE);
                zixunImage.setVisibility(View.INVISIBLE);
                courseImage.setVisibility(View.INVISIBLE);
                reportImage.setVisibility(View.VISIBLE);
                qinziImage.setVisibility(View.INVISIBLE);
            }
        });
        // Tab 4 shows the list loaded by getQinziList with filter value 9.
        qinziButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setAdapter(qinziAdapter);
                qinziAdapter.notifyDataSetChanged();
                tabIndex=4;
                if(qinziReports.size()==0){
                    getQinziList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                qinziButton.setTextColor(getResources().getColor(R.color.zi));
                xufeiImage.setVisibility(View.INVISIBLE);
                zixunImage.setVisibility(View.INVISIBLE);
                courseImage.setVisibility(View.INVISIBLE);
                reportImage.setVisibility(View.INVISIBLE);
                qinziImage.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Every resource lookup in this activity passes through here. When the configuration's font
     * scale is anything but 1, for example 1.3 from a large-font system setting, it is set back to
     * 1 and the resources are updated, so text on this screen ignores the user's font-size
     * setting. Once the scale is 1 the check skips the update, so repeated lookups cost little.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }
    /**
     * Finds the tab controls, the page spinner, the history link and the list, then builds the
     * footer row that every tab shares.
     */
    public void initView() {
        layoutInflater = getLayoutInflater();
        backButton=findViewById(R.id.back_btn);
        xufeiButton=findViewById(R.id.xufei_btn);
        zixunButton=findViewById(R.id.zixun_btn);
        courseButton=findViewById(R.id.course_btn);
        reportButton=findViewById(R.id.report_btn);
        qinziButton=findViewById(R.id.qinzi_btn);
        xufeiImage=findViewById(R.id.xufei_img);
        zixunImage=findViewById(R.id.zixun_img);
        courseImage=findViewById(R.id.course_img);
        reportImage=findViewById(R.id.report_img);
        qinziImage=findViewById(R.id.qinzi_img);
        loadingProgress=findViewById(R.id.loading_pb);
        historyText=findViewById(R.id.history);
        listView=findViewById(R.id.listView);
        // The cast assumes the listview_footer layout's root is a LinearLayout; with a null
        // parent, inflate returns that root itself.
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = view.findViewById(R.id.list_footer_progress);
        footerText = view.findViewById(R.id.tvFooterMore);
        // The footer is added before any adapter is set, so it becomes the last row under every
        // tab's adapter and is counted in the list's item count that the scroll listener compares
        // against.
        listView.addFooterView(view);
    }
    /**
     * Builds all five adapters before picking one, so the tab buttons and loaders can reference
     * any of them later. The if chain mirrors the tab buttons: the tab matching tabIndex gets its
     * adapter, the visible indicator and color zi, and the other four get INVISIBLE indicators and
     * viewfinder_frame.
     */
    public final void initTabs() {
        allAdapter=new AllReportAdapter();
        friendAdapter=new FriendReportAdapter();
        intimacyAdapter=new IntimacyReportAdapter();
        jobAdapter=new JobReportAdapter();
        qinziAdapter=new QinziReportAdapter();
        if(tabIndex==0){
            listView.setAdapter(allAdapter);
            xufeiImage.setVisibility(View.VISIBLE);
            zixunImage.setVisibility(View.INVISIBLE);
            courseImage.setVisibility(View.INVISIBLE);
            reportImage.setVisibility(View.INVISIBLE);
            qinziImage.setVisibility(View.INVISIBLE);
            xufeiButton.setTextColor(getResources().getColor(R.color.zi));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
        }else if (tabIndex==1){
            listView.setAdapter(friendAdapter);
            xufeiImage.setVisibility(View.INVISIBLE);
            zixunImage.setVisibility(View.VISIBLE);
            courseImage.setVisibility(View.INVISIBLE);
            reportImage.setVisibility(View.INVISIBLE);
            qinziImage.setVisibility(View.INVISIBLE);
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.zi));
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
        }else if (tabIndex==2){
            listView.setAdapter(intimacyAdapter);
            xufeiImage.setVisibility(View.INVISIBLE);
            zixunImage.setVisibility(View.INVISIBLE);
            courseImage.setVisibility(View.VISIBLE);
            reportImage.setVisibility(View.INVISIBLE);
            qinziImage.setVisibility(View.INVISIBLE);
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            courseButton.setTextColor(getResources().getColor(R.color.zi));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
        }else if (tabIndex==3){
            listView.setAdapter(jobAdapter);
            reportImage.setVisibility(View.VISIBLE);
            courseImage.setVisibility(View.INVISIBLE);
            xufeiImage.setVisibility(View.INVISIBLE);
            zixunImage.setVisibility(View.INVISIBLE);
            qinziImage.setVisibility(View.INVISIBLE);
            reportButton.setTextColor(getResources().getColor(R.color.zi));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            qinziButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
        }else {
            listView.setAdapter(qinziAdapter);
            courseImage.setVisibility(View.INVISIBLE);
            xufeiImage.setVisibility(View.INVISIBLE);
            zixunImage.setVisibility(View.INVISIBLE);
            reportImage.setVisibility(View.INVISIBLE);
            qinziImage.setVisibility(View.VISIBLE);
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            qinziButton.setTextColor(getResources().getColor(R.color.zi));
        }
        // The scroll listener is attached only once; it reads tabIndex on every scroll stop, so
        // the same listener serves whichever adapter is set later.
        bindScrollListener();
    }
    /**
     * Implements load-more. When scrolling stops with the footer in view, the active tab's page
     * counter goes up, its loading flag is set, the shared footer shows the loading text and
     * spinner, and that tab's loader is called. The loading and no-more flags keep this from
     * sending duplicate or pointless requests.
     */
    public final void bindScrollListener() {
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking only when scrolling comes to rest, and not in onScroll, means one check
                // per scroll gesture instead of one per frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A position of 10 or more must be visible, so a list of fewer than 11 rows,
                    // footer included, never pages. With 10 reports plus the footer the last
                    // position is 10 and paging can start; with 9 reports it cannot.
                    if (view.getLastVisiblePosition() >= 10) {
                        // 最后一项
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // getCount includes the footer row, so count - 1 is the footer itself.
                            // Example: 20 reports give a count of 21, and paging starts when
                            // position 20 becomes the last visible one.
                            if(tabIndex==0){
                                if(!allLoading&&!allNoMore){
                                    // The page goes up before the request so the loader builds its
                                    // path with the next page number; each failure path lowers it
                                    // again.
                                    allPage++;
                                    allLoading = true;
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getAllList();
                                }
                            }else if(tabIndex==1){
                                if(!friendLoading&&!friendNoMore){
                                    friendPage++;
                                    friendLoading = true;
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getFriendList();
                                }
                            }else if(tabIndex==2){
                                if(!intimacyLoading&&!intimacyNoMore){
                                    intimacyPage++;
                                    intimacyLoading = true;
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getQinmiList();
                                }
                            }else if(tabIndex==3){
                                if(!jobLoading&&!jobNoMore){
                                    jobPage++;
                                    jobLoading = true;
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getZhichangList();
                                }
                            }else{
                                if(!qinziLoading&&!qinziNoMore){
                                    qinziPage++;
                                    qinziLoading = true;
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getQinziList();
                                }
                            }
                        }
                    }
                }

            }
            // Left empty; all paging decisions are made on scroll-state changes.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    //全部
    public class AllReportAdapter extends BaseAdapter {
        /**
         * Adapter for tab 0 over allReports. Row ids are plain positions, so an id does not follow
         * a report when rows are inserted or removed.
         */
        @Override
        public int getCount() {
            return allReports.size();
        }
        @Override
        public Object getItem(int position) {
            return allReports.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through ViewHolder: findViewById runs only when convertView is null,
            // and the holder is stored as the view's tag for later binds. Because a recycled row
            // still shows its previous item, each bind sets the texts, colors and listeners again
            // for the current item.
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.count_report_more_list_item1, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.title);
                holder.status = convertView.findViewById(R.id.status);
                holder.number2 = convertView.findViewById(R.id.number2);
                holder.number1 = convertView.findViewById(R.id.number1);
                holder.name1=convertView.findViewById(R.id.name_tv1);
                holder.name2 = convertView.findViewById(R.id.name_tv2);
                holder.birthday2=convertView.findViewById(R.id.birthday_tv2);
                holder.birthday1=convertView.findViewById(R.id.birthday_tv1);
                holder.relativeLayout1=convertView.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2=convertView.findViewById(R.id.relativeLayout2);
                holder.llBox=convertView.findViewById(R.id.ll_box);
                holder.image=convertView.findViewById(R.id.image);
                holder.deleteText=convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
             // item is effectively final, so each listener created below captures this row's
             // report; when the row is recycled, new listeners replace the old ones and the row
             // acts on its new item.
             ReportMore item=allReports.get(position);
             holder.title.setText(item.getProductName());
            // A status of "1" shows the paid label in dark gray and "0" shows the locked label in
            // purple. equals is called on the literal, so a null status falls into the last branch
            // instead of throwing.
            if("1".equals(item.getStatus())){
                holder.status.setText(getString(R.string.cp_order_paid));
                holder.status.setTextColor(Color.parseColor("#333333"));
            }else if("0".equals(item.getStatus())){
                holder.status.setText("待解锁");
                holder.status.setTextColor(Color.parseColor("#702e90"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
             // Appending "" turns the code into a String, so setText treats it as text; a bare int
             // argument would select the resource-id overload of setText.
             holder.number1.setText(item.getCode()+"");
             holder.number2.setText(item.getCode2()+"");
             holder.status.setVisibility(View.GONE);
             // Each hyphen becomes a slash for display, so "a-b-c" shows as "a/b/c". A null
             // birthday would throw a NullPointerException here, so every row needs both
             // birthdays.
             holder.birthday1.setText(item.getBirthday().replace("-","/"));
             holder.birthday2.setText(item.getBirthday2().replace("-","/"));
             holder.name1.setText(item.getName());
             holder.name2.setText(item.getName2());
             // The product id picks the row's color set: the top and bottom shapes numbered 1 to
             // 4, the link image and the number color. Ids 8 and 9 share the number color and
             // relationship_link3 but use different shapes, and ids other than 6 to 9 set none of
             // these.
             if(item.getProductId()==6){
                 holder.relativeLayout1.setBackgroundResource(R.drawable.count_report_more__top_shape1);
                 holder.relativeLayout2.setBackgroundResource(R.drawable.count_report_more__top_shape1);
                 holder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape1);
                 holder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape1);
                 holder.number1.setTextColor(Color.parseColor("#FBCF0A"));
                 holder.number2.setTextColor(Color.parseColor("#FBCF0A"));
                 holder.image.setBackgroundResource(R.drawable.relationship_link1);
             }else if(item.getProductId()==7){
                 holder.relativeLayout1.setBackgroundResource(R.drawable.count_report_more__top_shape2);
                 holder.relativeLayout2.setBackgroundResource(R.drawable.count_report_more__top_shape2);
                 holder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape2);
                 holder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape2);
                 holder.number1.setTextColor(Color.parseColor("#FC68B2"));
                 holder.number2.setTextColor(Color.parseColor("#FC68B2"));
                 holder.image.setBackgroundResource(R.drawable.relationship_link2);
             }else if(item.getProductId()==8){
                 holder.relativeLayout1.setBackgroundResource(R.drawable.count_report_more__top_shape3);
                 holder.relativeLayout2.setBackgroundResource(R.drawable.count_report_more__top_shape3);
                 holder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape3);
                 holder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape3);
                 holder.number1.setTextColor(Color.parseColor("#269769"));
                 holder.number2.setTextColor(Color.parseColor("#269769"));
                 holder.image.setBackgroundResource(R.drawable.relationship_link3);
             }else if(item.getProductId()==9){
                 holder.relativeLayout1.setBackgroundResource(R.drawable.count_report_more__top_shape4);
                 holder.relativeLayout2.setBackgroundResource(R.drawable.count_report_more__top_shape4);
                 holder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);
                 holder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);
                 holder.number1.setTextColor(Color.parseColor("#269769"));
                 holder.number2.setTextColor(Color.parseColor("#269769"));
                 holder.image.setBackgroundResource(R.drawable.relationship_link3);
             }
             // Tapping delete and long-pressing the row open the same dialog with type 1, the code
             // for this tab; the other adapters pass 2 to 5.
             holder.deleteText.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     dialog(1,item);
                 }
             });
            holder.llBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(1,item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            // A row tap opens a report screen. Paid members, and non-members whose order's
            // paymentStatus is not "0", get the full screens with vip true; only a non-member
            // whose paymentStatus is "0" gets the Simple screens, or CountReportQinziActivity for
            // product id 9, with vip false.
            holder.llBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CrashApplication.isPaidMember()) {
                        // The intent starts as AssociateFriendActivity, so a product id outside 6
                        // to 9 still opens that screen, only without a type extra and without
                        // recording an analytics event.
                        Intent intent=new Intent(context, AssociateFriendActivity.class);
                        if(item.getProductId() == 6){
                            intent=new Intent(context, AssociateFriendActivity.class);
                            intent.putExtra("type", "6");
                            // Countly segmentation for the COMBINEREPORT_CHECK event: app version
                            // and platform, the list this tap came from, a type label per product
                            // id, and paid as the string "true" or "false". The last argument of
                            // recordEvent counts the event once.
                            Map<String, Object> segment = new HashMap<>();
                            segment.put("appVersion","Android" + CrashApplication.version);
                            segment.put("appPlat","Android");
                            segment.put("countlySource","combineReportList");
                            segment.put("type","Combine");
                            segment.put("paid","true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                        }else if(item.getProductId() == 7){
                            intent=new Intent(context, AssociateIntimacyActivity.class);
                            intent.putExtra("type", "7");
                            Map<String, Object> segment = new HashMap<>();
                            segment.put("appVersion","Android" + CrashApplication.version);
                            segment.put("appPlat","Android");
                            segment.put("countlySource","combineReportList");
                            segment.put("type","Intimacy");
                            segment.put("paid","true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                        }else if(item.getProductId() == 8){
                            intent=new Intent(context, AssociateJobActivity.class);
                            intent.putExtra("type", "8");
                            Map<String, Object> segment = new HashMap<>();
                            segment.put("appVersion","Android" + CrashApplication.version);
                            segment.put("appPlat","Android");
                            segment.put("countlySource","combineReportList");
                            segment.put("type","WorkReport");
                            segment.put("paid","true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                        }else if(item.getProductId() == 9){
                            intent=new Intent(context, CountReportQinziVipActivity.class);
                            intent.putExtra("type", "9");
                            Map<String, Object> segment = new HashMap<>();
                            segment.put("appVersion","Android" + CrashApplication.version);
                            segment.put("appPlat","Android");
                            segment.put("countlySource","combineReportList");
                            segment.put("type","QinziReport");
                            segment.put("paid","true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                        }
                        // Extras shared by all four targets: both birthdays as received, still
                        // hyphenated, empty address book ids, the order id as a string, isSave
                        // false, vip true and both names.
                        intent.putExtra("one", item.getBirthday());
                        intent.putExtra("two", item.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("orderId", "" + item.getId());
                        intent.putExtra("isSave", false);
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", item.getName());
                        intent.putExtra("name2", item.getName2());
                        startActivity(intent);
                    }else{
                        // equals is called on the literal, so a null paymentStatus does not match
                        // "0" and takes the full-screen branch with vip true.
                        if("0".equals(item.getPaymentStatus())) {
                            Intent intent=new Intent(context, AssociateFriendSimpleActivity.class);
                            if(item.getProductId() == 6){
                                intent=new Intent(context, AssociateFriendSimpleActivity.class);
                                intent.putExtra("type", "6");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","Combine");
                                segment.put("paid","false");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 7){
                                intent=new Intent(context, AssociateIntimacySimpleActivity.class);
                                intent.putExtra("type", "7");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","Intimacy");
                                segment.put("paid","false");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 8){
                                intent=new Intent(context, AssociateJobSimpleActivity.class);
                                intent.putExtra("type", "8");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","WorkReport");
                                segment.put("paid","false");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 9){
                                intent=new Intent(context, CountReportQinziActivity.class);
                                intent.putExtra("type", "9");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","QinziReport");
                                segment.put("paid","false");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }
                            // The same extras as the member branch, except that vip is false.
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("isSave", false);
                            intent.putExtra("vip", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }else{
                            // Non-member whose order paymentStatus is not "0": routed exactly like
                            // a paid member, down to paid "true" in the event and vip true in the
                            // intent.
                            Intent intent=new Intent(context, AssociateFriendActivity.class);
                            if(item.getProductId() == 6){
                                intent=new Intent(context, AssociateFriendActivity.class);
                                intent.putExtra("type", "6");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","Combine");
                                segment.put("paid","true");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 7){
                                intent=new Intent(context, AssociateIntimacyActivity.class);
                                intent.putExtra("type", "7");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","Intimacy");
                                segment.put("paid","true");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 8){
                                intent=new Intent(context, AssociateJobActivity.class);
                                intent.putExtra("type", "8");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","WorkReport");
                                segment.put("paid","true");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }else if(item.getProductId() == 9){
                                intent=new Intent(context, CountReportQinziVipActivity.class);
                                intent.putExtra("type", "9");
                                Map<String, Object> segment = new HashMap<>();
                                segment.put("appVersion","Android" + CrashApplication.version);
                                segment.put("appPlat","Android");
                                segment.put("countlySource","combineReportList");
                                segment.put("type","QinziReport");
                                segment.put("paid","true");
                                Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segment, 1);
                            }
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("isSave", false);
                            intent.putExtra("vip", true);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * One holder type serves every row layout, since all of them are looked up by the same ids;
     * being static, it holds no reference to the activity.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView status;
        public TextView number2;
        public TextView number1;
        public TextView name1;
        public TextView name2;
        public TextView birthday1;
        public TextView birthday2;
        public RelativeLayout relativeLayout1;
        public RelativeLayout relativeLayout2;
        public ImageView image;
        public LinearLayout llBox;
        public TextView deleteText;
    }
    //朋友
    public class FriendReportAdapter extends BaseAdapter {
        /**
         * Tab 1 adapter over friendReports, inflating count_report_more_list_item2. Unlike the
         * unfiltered tab it applies no per-product colors, and every tap opens
         * AssociateFriendActivity with type "6".
         */
        @Override
        public int getCount() {
            return friendReports.size();
        }
        @Override
        public Object getItem(int position) {
            return friendReports.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding matches the unfiltered tab except for the product-id color block, so the
            // shapes and number colors come from the item2 layout.
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.count_report_more_list_item2, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.number2 = (TextView) convertView.findViewById(R.id.number2);
                holder.number1 = (TextView) convertView.findViewById(R.id.number1);
                holder.name1=convertView.findViewById(R.id.name_tv1);
                holder.name2 = convertView.findViewById(R.id.name_tv2);
                holder.birthday2=convertView.findViewById(R.id.birthday_tv2);
                holder.birthday1=convertView.findViewById(R.id.birthday_tv1);
                holder.relativeLayout1=convertView.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2=convertView.findViewById(R.id.relativeLayout2);
                holder.llBox=convertView.findViewById(R.id.ll_box);
                holder.image=convertView.findViewById(R.id.image);
                holder.deleteText=convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportMore item=friendReports.get(position);
            holder.title.setText(item.getProductName());
            if("1".equals(item.getStatus())){
                holder.status.setText(getString(R.string.cp_order_paid));
                holder.status.setTextColor(Color.parseColor("#333333"));
            }else if("0".equals(item.getStatus())){
                holder.status.setText("待解锁");
                holder.status.setTextColor(Color.parseColor("#702e90"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.number1.setText(item.getCode()+"");
            holder.number2.setText(item.getCode2()+"");
            holder.status.setVisibility(View.GONE);
            holder.birthday1.setText(item.getBirthday().replace("-","/"));
            holder.birthday2.setText(item.getBirthday2().replace("-","/"));
            holder.name1.setText(item.getName());
            holder.name2.setText(item.getName2());
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(2,item);
                }
            });
            holder.llBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(2,item);
                    return true;
                }
            });
            holder.llBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership and payment status only change the vip extra here: true for
                    // members and for orders whose paymentStatus is not "0", false for a
                    // non-member's order with "0".
                    if(CrashApplication.isPaidMember()) {
                        Intent intent=new Intent(context, AssociateFriendActivity.class);
                        intent.putExtra("type", "6");
                        intent.putExtra("one", item.getBirthday());
                        intent.putExtra("two", item.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", "" + item.getId());
                        intent.putExtra("name1", item.getName());
                        intent.putExtra("name2", item.getName2());
                        startActivity(intent);
                    }else{
                        if("0".equals(item.getPaymentStatus())) {
                            Intent intent=new Intent(context, AssociateFriendActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "6");
                            intent.putExtra("vip", false);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("isSave", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, AssociateFriendActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "6");
                            intent.putExtra("vip", true);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("isSave", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    //亲密
    public class IntimacyReportAdapter extends BaseAdapter {
        /**
         * Tab 2 adapter over intimacyReports with the item3 layout. Rows open
         * AssociateIntimacyActivity with type "7" under the same vip rule as the friend tab, and
         * delete uses dialog type 3.
         */
        @Override
        public int getCount() {
            return intimacyReports.size();
        }
        @Override
        public Object getItem(int position) {
            return intimacyReports.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.count_report_more_list_item3, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.number2 = (TextView) convertView.findViewById(R.id.number2);
                holder.number1 = (TextView) convertView.findViewById(R.id.number1);
                holder.name1=convertView.findViewById(R.id.name_tv1);
                holder.name2 = convertView.findViewById(R.id.name_tv2);
                holder.birthday2=convertView.findViewById(R.id.birthday_tv2);
                holder.birthday1=convertView.findViewById(R.id.birthday_tv1);
                holder.relativeLayout1=convertView.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2=convertView.findViewById(R.id.relativeLayout2);
                holder.llBox=convertView.findViewById(R.id.ll_box);
                holder.image=convertView.findViewById(R.id.image);
                holder.deleteText=convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportMore item=intimacyReports.get(position);
            holder.title.setText(item.getProductName());
            if("1".equals(item.getStatus())){
                holder.status.setText(getString(R.string.cp_order_paid));
                holder.status.setTextColor(Color.parseColor("#333333"));
            }else if("0".equals(item.getStatus())){
                holder.status.setText("待解锁");
                holder.status.setTextColor(Color.parseColor("#702e90"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.number1.setText(item.getCode()+"");
            holder.number2.setText(item.getCode2()+"");
            holder.status.setVisibility(View.GONE);
            holder.birthday1.setText(item.getBirthday().replace("-","/"));
            holder.birthday2.setText(item.getBirthday2().replace("-","/"));
            holder.name1.setText(item.getName());
            holder.name2.setText(item.getName2());

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(3,item);
                }
            });
            holder.llBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(3,item);
                    return true;
                }
            });
            holder.llBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CrashApplication.isPaidMember()) {
                        Intent intent=new Intent(context, AssociateIntimacyActivity.class);
                        intent.putExtra("type", "7");
                        intent.putExtra("one", item.getBirthday());
                        intent.putExtra("two", item.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", "" + item.getId());
                        intent.putExtra("name1", item.getName());
                        intent.putExtra("name2", item.getName2());
                        startActivity(intent);
                    }else{
                        if("0".equals(item.getPaymentStatus())) {
                            Intent intent=new Intent(context, AssociateIntimacyActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "7");
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("vip", false);
                            intent.putExtra("isSave", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, AssociateIntimacyActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "7");
                            intent.putExtra("vip", true);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("isSave", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    //职场
    public class JobReportAdapter extends BaseAdapter {
        /**
         * Tab 3 adapter over jobReports with the item4 layout. Rows open AssociateJobActivity with
         * type "8" under the same vip rule, and delete uses dialog type 4.
         */
        @Override
        public int getCount() {
            return jobReports.size();
        }
        @Override
        public Object getItem(int position) {
            return jobReports.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.count_report_more_list_item4, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.number2 = (TextView) convertView.findViewById(R.id.number2);
                holder.number1 = (TextView) convertView.findViewById(R.id.number1);
                holder.name1=convertView.findViewById(R.id.name_tv1);
                holder.name2 = convertView.findViewById(R.id.name_tv2);
                holder.birthday2=convertView.findViewById(R.id.birthday_tv2);
                holder.birthday1=convertView.findViewById(R.id.birthday_tv1);
                holder.relativeLayout1=convertView.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2=convertView.findViewById(R.id.relativeLayout2);
                holder.llBox=convertView.findViewById(R.id.ll_box);
                holder.image=convertView.findViewById(R.id.image);
                holder.deleteText=convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportMore item=jobReports.get(position);
            holder.title.setText(item.getProductName());
            if("1".equals(item.getStatus())){
                holder.status.setText(getString(R.string.cp_order_paid));
                holder.status.setTextColor(Color.parseColor("#333333"));
            }else if("0".equals(item.getStatus())){
                holder.status.setText("待解锁");
                holder.status.setTextColor(Color.parseColor("#702e90"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.number1.setText(item.getCode()+"");
            holder.number2.setText(item.getCode2()+"");
            holder.status.setVisibility(View.GONE);
            holder.birthday1.setText(item.getBirthday().replace("-","/"));
            holder.birthday2.setText(item.getBirthday2().replace("-","/"));
            holder.name1.setText(item.getName());
            holder.name2.setText(item.getName2());
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(4,item);
                }
            });
            holder.llBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(4,item);
                    return true;
                }
            });
            holder.llBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CrashApplication.isPaidMember()) {
                        Intent intent=new Intent(context, AssociateJobActivity.class);
                        intent.putExtra("type", "8");
                        intent.putExtra("one", item.getBirthday());
                        intent.putExtra("two", item.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", "" + item.getId());
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", item.getName());
                        intent.putExtra("name2", item.getName2());
                        startActivity(intent);
                    }else{
                        if("0".equals(item.getPaymentStatus())) {
                            Intent intent=new Intent(context, AssociateJobActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "8");
                            intent.putExtra("isSave", false);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("vip", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, AssociateJobActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "8");
                            intent.putExtra("isSave", false);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("vip", true);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    //亲子
    public class QinziReportAdapter extends BaseAdapter {
        /**
         * Tab 4 adapter over qinziReports. It inflates the same item4 layout as the job tab and
         * then always applies the shape4 backgrounds, which the unfiltered tab uses for product id
         * 9.
         */
        @Override
        public int getCount() {
            return qinziReports.size();
        }
        @Override
        public Object getItem(int position) {
            return qinziReports.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.count_report_more_list_item4, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.number2 = (TextView) convertView.findViewById(R.id.number2);
                holder.number1 = (TextView) convertView.findViewById(R.id.number1);
                holder.name1=convertView.findViewById(R.id.name_tv1);
                holder.name2 = convertView.findViewById(R.id.name_tv2);
                holder.birthday2=convertView.findViewById(R.id.birthday_tv2);
                holder.birthday1=convertView.findViewById(R.id.birthday_tv1);
                holder.relativeLayout1=convertView.findViewById(R.id.relativeLayout1);
                holder.relativeLayout2=convertView.findViewById(R.id.relativeLayout2);
                holder.llBox=convertView.findViewById(R.id.ll_box);
                holder.image=convertView.findViewById(R.id.image);
                holder.deleteText=convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportMore item=qinziReports.get(position);
            holder.title.setText(item.getProductName());
            if("1".equals(item.getStatus())){
                holder.status.setText(getString(R.string.cp_order_paid));
                holder.status.setTextColor(Color.parseColor("#333333"));
            }else if("0".equals(item.getStatus())){
                holder.status.setText("待解锁");
                holder.status.setTextColor(Color.parseColor("#702e90"));
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.number1.setText(item.getCode()+"");
            holder.number2.setText(item.getCode2()+"");
            // Every row here gets the shape4 top and bottom backgrounds; the number colors and
            // link image stay as the layout defines them.
            holder.relativeLayout1.setBackgroundResource(R.drawable.count_report_more__top_shape4);
            holder.relativeLayout2.setBackgroundResource(R.drawable.count_report_more__top_shape4);
            holder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);
            holder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);
            holder.status.setVisibility(View.GONE);
            holder.birthday1.setText(item.getBirthday().replace("-","/"));
            holder.birthday2.setText(item.getBirthday2().replace("-","/"));
            holder.name1.setText(item.getName());
            holder.name2.setText(item.getName2());
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(5,item);
                }
            });
            holder.llBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(5,item);
                    return true;
                }
            });
            holder.llBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other filtered tabs, the target screen follows the vip rule:
                    // CountReportQinziVipActivity whenever vip is true, CountReportQinziActivity
                    // when a non-member's order has paymentStatus "0".
                    if(CrashApplication.isPaidMember()) {
                        Intent intent=new Intent(context, CountReportQinziVipActivity.class);
                        intent.putExtra("type", "9");
                        intent.putExtra("one", item.getBirthday());
                        intent.putExtra("two", item.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", "" + item.getId());
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", item.getName());
                        intent.putExtra("name2", item.getName2());
                        startActivity(intent);
                    }else{
                        if("0".equals(item.getPaymentStatus())) {
                            Intent intent=new Intent(context, CountReportQinziActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "9");
                            intent.putExtra("isSave", false);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("vip", false);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, CountReportQinziVipActivity.class);
                            intent.putExtra("one", item.getBirthday());
                            intent.putExtra("two", item.getBirthday2());
                            intent.putExtra("addressbookId1", "");
                            intent.putExtra("addressbookId2", "");
                            intent.putExtra("type", "9");
                            intent.putExtra("isSave", false);
                            intent.putExtra("orderId", "" + item.getId());
                            intent.putExtra("vip", true);
                            intent.putExtra("name1", item.getName());
                            intent.putExtra("name2", item.getName2());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * Builds a fresh confirmation dialog for one report each time. The delete button gets an
     * OrderDeleteClickListener built from this activity, the report and dialogType, the tab code 1
     * to 5 passed by the adapters; cancel only dismisses the dialog.
     */
    public void dialog(int dialogType,ReportMore reportMore){
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
        TextView deleteText = dialogView.findViewById(R.id.delete);
        TextView cancelText = dialogView.findViewById(R.id.cancel);
        TextView title1Text = dialogView.findViewById(R.id.title1);
        TextView title2Text = dialogView.findViewById(R.id.title2);
        TextView title3Text = dialogView.findViewById(R.id.title3);
        // Status "0" shows a single question line; status "1" changes the first line and shows the
        // other two; any other status leaves the texts and visibilities as the layout defines
        // them.
        if("0".equals(reportMore.getStatus())){
            title1Text.setText("是否删除此份记录?");
            title2Text.setVisibility(View.GONE);
            title3Text.setVisibility(View.GONE);
        }else  if("1".equals(reportMore.getStatus())){
            title1Text.setText("您已购买此报告");
            title2Text.setVisibility(View.VISIBLE);
            title3Text.setVisibility(View.VISIBLE);
        }
        // Dismisses through the dialog field, which by the time of a tap holds the dialog created
        // at the end of this call.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deleteText.setOnClickListener(new OrderDeleteClickListener(CountReportMoreListActivity.this,reportMore, dialogType));
        dialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // it is first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(dialogView);
    }
    /**
     * Requests one page of the unfiltered order list for the current user, using allPage as it
     * stands at the call. A response with code 0 fills allReports; a non-zero code, a parse
     * failure or a network error steps allPage back so the same page is asked for next time.
     */
    public void getAllList() {
        // The path carries the current user's id, the page number and a last segment that is 0
        // here and 6, 7, 8 or 9 in the other loaders, the same values as the product ids the
        // unfiltered adapter branches on.
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getCurrentUser().getId() + "/"+allPage+"/0");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list1",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                // Only this loader hides the page spinner; since onCreate starts all five loaders,
                // the spinner disappears once the unfiltered list answers, whatever the other tabs
                // do.
                loadingProgress.setVisibility(View.GONE);
                // The loading flag is cleared before parsing, so every outcome below clears it.
                allLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so list entries may carry fields that
                    // ReportMore lacks without breaking parsing. A new mapper is built for every
                    // response.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    // Any code other than 0 undoes the page increment and shows the server's
                    // message as a toast.
                    if (code == 0) {
                        // Clearing only on page 1 makes a refresh replace the list while later
                        // pages append. The clear runs before data and list are read, so a page-1
                        // response with code 0 but a malformed body leaves the list empty.
                        if(allPage==1){
                            allReports.clear();
                        }
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ReportMore reportMore = mapper.readValue(jsonObject1.toString(), ReportMore.class);
                                // contains uses ReportMore's equals, so an entry equal to one
                                // already held, for example when pages overlap, is skipped.
                                if(!allReports.contains(reportMore)){
                                    allReports.add(reportMore);
                                }
                            }
                            // A non-empty page hides the footer's text and spinner, leaving an
                            // empty footer row at the end of the list.
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            allAdapter.notifyDataSetChanged();
                        } else {
                            // On an empty answer for page 1 the list is already cleared, so
                            // notifying shows an empty tab and the footer text is set to the
                            // no-more message. An empty later page instead sets allNoMore, makes
                            // the footer text visible and shows the same message.
                            if (allPage == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerProgress.setVisibility(View.GONE);
                                allAdapter.notifyDataSetChanged();
                            } else {
                                allNoMore=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(allPage>1){
                            allPage--;
                        }
                    }
                } catch (Exception e) {
                    // Reached on a JSON or mapping failure; entries parsed before the failing one
                    // stay in allReports but the adapter is not notified, and the footer shows
                    // load_fail.
                    e.printStackTrace();
                    if(allPage>1){
                        allPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.load_fail));
                }
            }
            // Network or HTTP failure: clears the loading flag, hides the page spinner, steps the
            // page back unless it is 1 and shows load_fail in the footer.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingProgress.setVisibility(View.GONE);
                allLoading = false;
                if(allPage>1){
                    allPage--;
                }
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.load_fail));
                error.printStackTrace();
            }
        };
    }
    /**
     * Same request and response handling as getAllList, with friendPage and filter value 6 in the
     * path. Its failure paths only hide the footer spinner, leaving the footer text as it was, and
     * it never touches the page spinner.
     */
    public void getFriendList() {
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getCurrentUser().getId() + "/"+friendPage+"/6");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list2",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                friendLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Page 1 replaces friendReports, which is also what happens after a
                        // refresh broadcast while this tab is active.
                        if(friendPage==1){
                            friendReports.clear();
                        }
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ReportMore reportMore = mapper.readValue(jsonObject1.toString(), ReportMore.class);
                                if(!friendReports.contains(reportMore)){
                                    friendReports.add(reportMore);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            friendAdapter.notifyDataSetChanged();
                        } else {
                            if (friendPage == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerProgress.setVisibility(View.GONE);
                                friendAdapter.notifyDataSetChanged();
                            } else {
                                // Only an empty page after the first sets friendNoMore, and only
                                // the refresh receiver clears it again.
                                friendNoMore=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(friendPage>1){
                            friendPage--;
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure steps the page back; the footer text keeps whatever the
                    // scroll listener last set, such as the loading message.
                    e.printStackTrace();
                    if(friendPage>1){
                        friendPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
            // Clears the loading flag and steps the page back, so the next scroll-end asks for the
            // same page again.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                friendLoading = false;
                if(friendPage>1){
                    friendPage--;
                }
                footerProgress.setVisibility(View.GONE);
            }
        };
    }
    /**
     * Loads intimacyReports, sending intimacyPage and filter value 7 in the path; the handling
     * matches getFriendList step for step.
     */
    public void getQinmiList() {
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getCurrentUser().getId() + "/"+intimacyPage+"/7");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list3",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                intimacyLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if(intimacyPage==1){
                            intimacyReports.clear();
                        }
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ReportMore reportMore = mapper.readValue(jsonObject1.toString(), ReportMore.class);
                                if(!intimacyReports.contains(reportMore)){
                                    intimacyReports.add(reportMore);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            intimacyAdapter.notifyDataSetChanged();
                        } else {
                            if (intimacyPage == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerProgress.setVisibility(View.GONE);
                                intimacyAdapter.notifyDataSetChanged();
                            } else {
                                intimacyNoMore=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(intimacyPage>1){
                            intimacyPage--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(intimacyPage>1){
                        intimacyPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
            // Clears the loading flag first so the next scroll-end can retry; the page counter
            // goes back one unless it is already 1.
            @Override
            public void onError(VolleyError error) {
                intimacyLoading = false;
                if(intimacyPage>1){
                    intimacyPage--;
                }
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }
        };
    }
    /**
     * Loads jobReports with jobPage and filter value 8 in the path, handled the same way as
     * getFriendList.
     */
    public void getZhichangList() {
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getCurrentUser().getId() + "/"+jobPage+"/8");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list4",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                jobLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The list is cleared only after code 0 is confirmed, so a page-1 refresh
                        // that the server rejects keeps the old rows on screen.
                        if(jobPage==1){
                            jobReports.clear();
                        }
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ReportMore reportMore = mapper.readValue(jsonObject1.toString(), ReportMore.class);
                                if(!jobReports.contains(reportMore)){
                                    jobReports.add(reportMore);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            jobAdapter.notifyDataSetChanged();
                        } else {
                            // Page 1 with no rows leaves jobReports empty, so tapping this tab's
                            // button later requests it again.
                            if (jobPage == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerProgress.setVisibility(View.GONE);
                                jobAdapter.notifyDataSetChanged();
                            } else {
                                jobNoMore=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(jobPage>1){
                            jobPage--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(jobPage>1){
                        jobPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(VolleyError error) {
                jobLoading = false;
                if(jobPage>1){
                    jobPage--;
                }
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }
        };
    }
    /**
     * Loads qinziReports with qinziPage and filter value 9 in the path, handled like the other
     * filtered loaders.
     */
    public void getQinziList() {
        String url = UrlBuilder.appendAppParams("https://api.report-service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getCurrentUser().getId() + "/"+qinziPage+"/9");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list5",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                qinziLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if(qinziPage==1){
                            qinziReports.clear();
                        }
                        JSONObject data=jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ReportMore reportMore = mapper.readValue(jsonObject1.toString(), ReportMore.class);
                                // Entries equal by ReportMore.equals to one already held are
                                // dropped, as in the other loaders.
                                if(!qinziReports.contains(reportMore)){
                                    qinziReports.add(reportMore);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            qinziAdapter.notifyDataSetChanged();
                        } else {
                            if (qinziPage == 1 && jsonArray.length() == 0) {
                                footerText.setText(getString(R.string.message_board_no_more_data));
                                footerProgress.setVisibility(View.GONE);
                                qinziAdapter.notifyDataSetChanged();
                            } else {
                                // Once set, qinziNoMore is cleared only by the refresh receiver
                                // when this tab is active.
                                qinziNoMore=true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if(qinziPage>1){
                            qinziPage--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(qinziPage>1){
                        qinziPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(VolleyError error) {
                qinziLoading = false;
                if(qinziPage>1){
                    qinziPage--;
                }
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }
        };
    }
    /**
     * Countly session tracking follows this activity's visibility; this call and the one in onStop
     * are meant to stay paired.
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
     * PagerAdapter over the views in pageViews: instantiateItem adds the view at a position to the
     * container and returns that view as the page key, isViewFromObject matches by identity, and
     * destroyItem removes the view again. It reads pageViews on every call, so the list must be
     * set and match getCount.
     */
    public class PageViewAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    /**
     * Refreshes only the active tab: its page goes back to 1 and its no-more flag is cleared
     * before its loader runs, so a page-1 success replaces that tab's list. Other tabs keep their
     * rows until a refresh arrives while they are active, and the loading flags are left as they
     * are.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("report_list2_refresh")) {
                if(tabIndex==0){
                    allPage=1;
                    allNoMore=false;
                    getAllList();
                }else if(tabIndex==1){
                    friendPage=1;
                    friendNoMore=false;
                    getFriendList();
                }else if(tabIndex==2){
                    intimacyPage=1;
                    intimacyNoMore=false;
                    getQinmiList();
                }else if(tabIndex==3){
                    jobPage=1;
                    jobNoMore=false;
                    getZhichangList();
                }else{
                    qinziPage=1;
                    qinziNoMore=false;
                    getQinziList();
                }
            }
        }
    };
    /**
     * Unregisters the receiver registered in onCreate; a receiver left registered keeps a
     * reference to this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Static accessors that return this activity's live fields, not copies; changing a returned
     * list changes what the matching adapter shows once it is notified.
     */
    public static Context getContext(CountReportMoreListActivity activity) {
        return activity.context;
    }
    /**
     * Returns the dialog last built by dialog(), or null before the first one is built.
     */
    public static AlertDialog getDialog(CountReportMoreListActivity activity) {
        return activity.dialog;
    }
    public static List<ReportMore> getAllReports(CountReportMoreListActivity activity) {
        return activity.allReports;
    }
    /**
     * The adapters returned here are the same objects that tab switches set on listView, so
     * notifying one redraws the list while its tab is shown.
     */
    public static AllReportAdapter getAllAdapter(CountReportMoreListActivity activity) {
        return activity.allAdapter;
    }
    public static List<ReportMore> getFriendReports(CountReportMoreListActivity activity) {
        return activity.friendReports;
    }
    public static FriendReportAdapter getFriendAdapter(CountReportMoreListActivity activity) {
        return activity.friendAdapter;
    }
    public static List<ReportMore> getIntimacyReports(CountReportMoreListActivity activity) {
        return activity.intimacyReports;
    }
    public static IntimacyReportAdapter getIntimacyAdapter(CountReportMoreListActivity activity) {
        return activity.intimacyAdapter;
    }
    public static List<ReportMore> getJobReports(CountReportMoreListActivity activity) {
        return activity.jobReports;
    }
    public static JobReportAdapter getJobAdapter(CountReportMoreListActivity activity) {
        return activity.jobAdapter;
    }
    public static List<ReportMore> getQinziReports(CountReportMoreListActivity activity) {
        return activity.qinziReports;
    }
    public static QinziReportAdapter getQinziAdapter(CountReportMoreListActivity activity) {
        return activity.qinziAdapter;
    }
}
