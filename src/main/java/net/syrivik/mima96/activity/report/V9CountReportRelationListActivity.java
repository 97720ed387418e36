/*
 * Shows five tabs of saved reports in one ListView. Tab 0 lists AddressBook person records; tabs 1
 * to 4 list ReportMore relation reports, fetched from the same order-list endpoint with type
 * suffixes 6, 7, 8 and 9. Each tab owns a data list, an adapter, a page counter, a loading flag
 * and a no-more flag. The ListView swaps adapters on tab clicks and shares one footer and one
 * no-data panel among all tabs. onCreate fetches page 1 of every list, an idle scroll at the
 * bottom fetches the next page of the current tab, and a broadcast reloads the current tab from
 * page 1. Tapping a row opens a report screen chosen by membership, payment or unlock state and
 * age; long press or the delete text opens a confirm dialog whose delete button is handed to
 * DeleteOrderClickListener.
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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ab.V9AddressBookAddActivity;
import net.syrivik.mima96.activity.cp.V9AssociateChooseActivity;
import net.syrivik.mima96.activity.cp.V9AssociateFriendActivity;
import net.syrivik.mima96.activity.cp.V9AssociateJobActivity;
import net.syrivik.mima96.activity.cp.V9AssociateQinmiActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportQinziActivity;
import net.syrivik.mima96.activity.cp.V9CountReportQinziVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.ReportMore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the per-tab state as parallel fields, one set per tab, all selected by currentTab. The
 * static accessors at the end return the live dialog, views, lists and adapters to other classes.
 */
public class V9CountReportRelationListActivity extends Activity {
    private ImageButton backButton;
    private TextView personTab;
    private TextView friendTab;
    private TextView qinmiTab;
    private TextView jobTab;
    private TextView qinziTab;
    private View personIndicator;
    private View friendIndicator;
    private View qinmiIndicator;
    private View jobIndicator;
    private View qinziIndicator;
    private ProgressBar loadingProgress;
    private TextView historyText;
    private ListView recordList;
    private ProgressBar footerProgress;
    private TextView footerText;
    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    private LinearLayout noDataLayout;
    private ImageView noDataImage;
    private TextView noDataButton;
    /**
     * Relation report rows for tab 1. Page-1 fetches clear this list before refilling it, and
     * later pages append to it. FriendAdapter reads it directly on every getCount and getView.
     */
    private List<ReportMore> friendReports = new ArrayList<>();
    /**
     * Relation report rows for tab 2, filled by getQinmiList in the same way: page 1 replaces the
     * contents and later pages append.
     */
    private List<ReportMore> qinmiReports = new ArrayList<>();
    /**
     * Relation report rows for tab 3, filled by getZhichangList; page 1 replaces the contents and
     * later pages append.
     */
    private List<ReportMore> jobReports = new ArrayList<>();
    /**
     * Relation report rows for tab 4, filled by getQinziList; page 1 replaces the contents and
     * later pages append.
     */
    private List<ReportMore> qinziReports = new ArrayList<>();
    /**
     * The five adapters are created in initTabs and kept for the activity's lifetime, so switching
     * tabs just re-attaches an existing adapter to recordList.
     */
    private PersonAdapter personAdapter;
    private FriendAdapter friendAdapter;
    private QinmiAdapter qinmiAdapter;
    private JobAdapter jobAdapter;
    private QinziAdapter qinziAdapter;
    /**
     * Loading flags are set true by the scroll listener just before it requests a further page,
     * and every callback path of the matching fetch sets them false again. They are initialised
     * false and only ever assigned true or false, so unboxing them in the scroll check never meets
     * null.
     */
    private Boolean personLoading = false;
    private Boolean friendLoading = false;
    private Boolean qinmiLoading = false;
    private Boolean jobLoading = false;
    private Boolean qinziLoading = false;
    /**
     * No-more flags turn true when a page after the first comes back empty. While true, the scroll
     * listener stops asking for further pages. A refresh broadcast resets the flag of the tab it
     * reloads.
     */
    private Boolean personNoMore = false;
    private Boolean friendNoMore = false;
    private Boolean qinmiNoMore = false;
    private Boolean jobNoMore = false;
    private Boolean qinziNoMore = false;
    /**
     * Page numbers are 1-based. The scroll listener increments a page number before its request,
     * and every failure path decrements it again, but never below 1.
     */
    private int personPage = 1;
    private int friendPage = 1;
    private int qinmiPage = 1;
    private int jobPage = 1;
    private int qinziPage = 1;
    /**
     * Index of the visible tab: 0 person, 1 friend, 2 qinmi, 3 job, 4 qinzi. It starts from the
     * "index" intent extra and changes on tab clicks. The receiver, the scroll listener, the
     * no-data handlers and the fetch callbacks all branch on it.
     */
    private int currentTab = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener requestHelper;
    /**
     * AddressBook rows for tab 0, allocated in the constructor so PersonAdapter can count them
     * before the first fetch returns.
     */
    private List<AddressBook> personRecords;
    private View dialogView;
    /**
     * Holds the most recent delete dialog. Each call to dialog() replaces it, and the cancel
     * button dismisses whatever this field points to at click time.
     */
    private AlertDialog deleteDialog;
    private ProgressBar extraBar;
    private ProgressBar backupBar;
    private ProgressBar spareBar;
    private TextView extraText;
    private TextView backupText;
    private TextView spareLabel;
    private ListView extraList;
    private ListView backupList;
    private ListView spareList;
    /**
     * Set to this activity in onCreate. It is null until then, so no fetch, intent or toast that
     * uses it may run earlier.
     */
    private Context context;
    /**
     * Built in the constructor but only registered in onCreate and unregistered in onDestroy, so
     * it receives broadcasts only while the activity exists.
     */
    private BroadcastReceiver refreshReceiver;

    /**
     * Runs before onCreate, so it touches no views. It only prepares the image loader, the
     * listener object, the person list and the refresh receiver.
     */
    public V9CountReportRelationListActivity() {
        imageLoader = ImageLoader.getInstance();
        requestHelper = new FadeInDisplayListener();
        personRecords = new ArrayList<>();
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Either action reloads only the visible tab: its page goes back to 1 and its
                // no-more flag is cleared, so the page-1 success path clears and refills its list.
                // The other tabs keep their current rows.
                if (action.equals("report_list2_refresh") || action.equals("action.add_refresh")) {
                    if (currentTab == 0) {
                        personPage = 1;
                        personNoMore = false;
                        getPersonList();
                    } else if (currentTab == 1) {
                        friendPage = 1;
                        friendNoMore = false;
                        getFriendList();
                    } else if (currentTab == 2) {
                        qinmiPage = 1;
                        qinmiNoMore = false;
                        getQinmiList();
                    } else if (currentTab == 3) {
                        jobPage = 1;
                        jobNoMore = false;
                        getZhichangList();
                    } else {
                        qinziPage = 1;
                        qinziNoMore = false;
                        getQinziList();
                    }
                }
            }
        };
    }

    /**
     * Adapter for tab 4, reading qinziReports. Its rows use relation item layout 4 and the shared
     * ReportViewHolder, and its actions carry report type "9" and delete type 5.
     */
    public class QinziAdapter extends BaseAdapter {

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
            // The position itself is the row id, so ids shift whenever rows are removed or the
            // list is cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder viewHolder;
            // A fresh row is inflated and its child views looked up once, then stored as the view
            // tag. Recycled rows reuse the tag and skip both steps.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.v9_count_report_relation_list_item4, parent, false);
                viewHolder = new ReportViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.number2 = (TextView) convertView.findViewById(R.id.number2);
                viewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name_tv1);
                viewHolder.name2 = (TextView) convertView.findViewById(R.id.name_tv2);
                viewHolder.birthday2 = (TextView) convertView.findViewById(R.id.birthday_tv2);
                viewHolder.birthday1 = (TextView) convertView.findViewById(R.id.birthday_tv1);
                viewHolder.row1Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                viewHolder.row2Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
                viewHolder.boxLayout = (LinearLayout) convertView.findViewById(R.id.ll_box);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.deleteText =  (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReportViewHolder) convertView.getTag();
            }
            // The report is captured final so the click and long-click listeners created below act
            // on this row's item. Recycled views get new listeners on every bind.
            final ReportMore report = qinziReports.get(position);
            viewHolder.title.setText(report.getProductName());
            // Status text and colour depend on the status string: "1" uses the paid string and "0"
            // the locked text. Any other value, including null, hides the label.
            if ("1".equals(report.getStatus())) {
                viewHolder.status.setText(getString(R.string.cp_order_paid));
                viewHolder.status
                        .setTextColor(Color.parseColor("#333333"));
            } else if ("0".equals(report.getStatus())) {
                viewHolder.status.setText("待解锁");
                viewHolder.status
                        .setTextColor(Color.parseColor("#702e90"));
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }

            // Concatenating with "" makes a String, so setText takes its text overload. A plain
            // int would instead be treated as a string resource id.
            viewHolder.number1.setText(report.getCode() + "");
            viewHolder.number2.setText(report.getCode2() + "");
            // Row and birthday backgrounds are set from code on every bind in this adapter, so
            // recycled views always show this tab's shapes.
            viewHolder.row1Layout.setBackgroundResource(R.drawable.count_report_more__top_shape4);
            viewHolder.row2Layout.setBackgroundResource(R.drawable.count_report_more__top_shape4);
            viewHolder.birthday1.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);
            viewHolder.birthday2.setBackgroundResource(R.drawable.count_report_more__bottom_shape4);

            // Whatever the status branch chose, the status label ends hidden for every row of this
            // tab.
            viewHolder.status.setVisibility(View.GONE);

            // Dashes become slashes for display, e.g. "2004-02-16" shows as "2004/02/16". Both
            // birthday strings must be non-null, or replace throws while binding.
            viewHolder.birthday1.setText(report.getBirthday().replace("-", "/"));
            viewHolder.birthday2.setText(report.getBirthday2().replace("-", "/"));
            viewHolder.name1.setText(report.getName());
            viewHolder.name2.setText(report.getName2());
            // The delete text and the long press both open the same confirm dialog. The number
            // passed (5 here; 2, 3 and 4 in the other relation adapters) tells the delete handler
            // which tab the report belongs to.
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(5, report);
                }
            });
            // Returning true consumes the long press, so the click listener below does not also
            // run when the finger lifts.
            viewHolder.boxLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(5, report);
                    return true;
                }
            });
            // The row target depends on state: members and paid reports open the VIP qinzi screen
            // with "vip" true, while paymentStatus "0" opens the plain qinzi screen with "vip"
            // false. Every branch passes both birthdays, empty address-book ids, isSave false, the
            // order id as a string and both names.
            viewHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked first, so a member opens the VIP screen even for a
                    // report whose paymentStatus is "0".
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(context, V9CountReportQinziVipActivity.class);
                        intent.putExtra("type", "9");
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else if ("0".equals(report.getPaymentStatus())) {
                        Intent intent = new Intent(context, V9CountReportQinziActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "9");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, V9CountReportQinziVipActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "9");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for tab 3, reading jobReports. It uses relation item layout 4 like the qinzi tab,
     * carries report type "8" and uses delete type 4.
     */
    public class JobAdapter extends BaseAdapter {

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
            ReportViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.v9_count_report_relation_list_item4, parent, false);
                viewHolder = new ReportViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.number2 = (TextView) convertView.findViewById(R.id.number2);
                viewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name_tv1);
                viewHolder.name2 = (TextView) convertView.findViewById(R.id.name_tv2);
                viewHolder.birthday2 = (TextView) convertView.findViewById(R.id.birthday_tv2);
                viewHolder.birthday1 = (TextView) convertView.findViewById(R.id.birthday_tv1);
                viewHolder.row1Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                viewHolder.row2Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
                viewHolder.boxLayout = (LinearLayout) convertView.findViewById(R.id.ll_box);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.deleteText =  (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReportViewHolder) convertView.getTag();
            }
            // Binding mirrors QinziAdapter except that no row or birthday backgrounds are set
            // here, so those come from the layout itself.
            final ReportMore report = jobReports.get(position);
            viewHolder.title.setText(report.getProductName());
            if ("1".equals(report.getStatus())) {
                viewHolder.status.setText(getString(R.string.cp_order_paid));
                viewHolder.status
                        .setTextColor(Color.parseColor("#333333"));
            } else if ("0".equals(report.getStatus())) {
                viewHolder.status.setText("待解锁");
                viewHolder.status
                        .setTextColor(Color.parseColor("#702e90"));
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }

            viewHolder.number1.setText(report.getCode() + "");
            viewHolder.number2.setText(report.getCode2() + "");

            viewHolder.status.setVisibility(View.GONE);

            viewHolder.birthday1.setText(report.getBirthday().replace("-", "/"));
            viewHolder.birthday2.setText(report.getBirthday2().replace("-", "/"));
            viewHolder.name1.setText(report.getName());
            viewHolder.name2.setText(report.getName2());
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(4, report);
                }
            });
            viewHolder.boxLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(4, report);
                    return true;
                }
            });
            // All three branches open the same job screen. They differ only in the "vip" extra,
            // which is false when paymentStatus is "0" and the user is not a member.
            viewHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(context, V9AssociateJobActivity.class);
                        intent.putExtra("type", "8");
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else if ("0".equals(report.getPaymentStatus())) {
                        Intent intent = new Intent(context, V9AssociateJobActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "8");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, V9AssociateJobActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "8");
                        intent.putExtra("isSave", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", true);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for tab 2, reading qinmiReports. It inflates relation item layout 3, carries report
     * type "7" and uses delete type 3.
     */
    public class QinmiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qinmiReports.size();
        }

        @Override
        public Object getItem(int position) {
            return qinmiReports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.v9_count_report_relation_list_item3, parent, false);
                viewHolder = new ReportViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.number2 = (TextView) convertView.findViewById(R.id.number2);
                viewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name_tv1);
                viewHolder.name2 = (TextView) convertView.findViewById(R.id.name_tv2);
                viewHolder.birthday2 = (TextView) convertView.findViewById(R.id.birthday_tv2);
                viewHolder.birthday1 = (TextView) convertView.findViewById(R.id.birthday_tv1);
                viewHolder.row1Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                viewHolder.row2Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
                viewHolder.boxLayout = (LinearLayout) convertView.findViewById(R.id.ll_box);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.deleteText =  (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReportViewHolder) convertView.getTag();
            }
            final ReportMore report = qinmiReports.get(position);
            viewHolder.title.setText(report.getProductName());
            if ("1".equals(report.getStatus())) {
                viewHolder.status.setText(getString(R.string.cp_order_paid));
                viewHolder.status
                        .setTextColor(Color.parseColor("#333333"));
            } else if ("0".equals(report.getStatus())) {
                viewHolder.status.setText("待解锁");
                viewHolder.status
                        .setTextColor(Color.parseColor("#702e90"));
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }

            viewHolder.number1.setText(report.getCode() + "");
            viewHolder.number2.setText(report.getCode2() + "");

            viewHolder.status.setVisibility(View.GONE);

            viewHolder.birthday1.setText(report.getBirthday().replace("-", "/"));
            viewHolder.birthday2.setText(report.getBirthday2().replace("-", "/"));
            viewHolder.name1.setText(report.getName());
            viewHolder.name2.setText(report.getName2());
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(3, report);
                }
            });
            viewHolder.boxLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(3, report);
                    return true;
                }
            });
            // Same routing as the other relation tabs: one target screen, with "vip" false only
            // for a non-member looking at a report whose paymentStatus is "0".
            viewHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
                        intent.putExtra("type", "7");
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else if ("0".equals(report.getPaymentStatus())) {
                        Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "7");
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("vip", false);
                        intent.putExtra("isSave", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "7");
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for tab 1, reading friendReports. It inflates relation item layout 2, carries report
     * type "6" and uses delete type 2.
     */
    public class FriendAdapter extends BaseAdapter {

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
            ReportViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.v9_count_report_relation_list_item2, parent, false);
                viewHolder = new ReportViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.number2 = (TextView) convertView.findViewById(R.id.number2);
                viewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name_tv1);
                viewHolder.name2 = (TextView) convertView.findViewById(R.id.name_tv2);
                viewHolder.birthday2 = (TextView) convertView.findViewById(R.id.birthday_tv2);
                viewHolder.birthday1 = (TextView) convertView.findViewById(R.id.birthday_tv1);
                viewHolder.row1Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                viewHolder.row2Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout2);
                viewHolder.boxLayout = (LinearLayout) convertView.findViewById(R.id.ll_box);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.deleteText =  (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReportViewHolder) convertView.getTag();
            }
            final ReportMore report = friendReports.get(position);
            viewHolder.title.setText(report.getProductName());
            if ("1".equals(report.getStatus())) {
                viewHolder.status.setText(getString(R.string.cp_order_paid));
                viewHolder.status
                        .setTextColor(Color.parseColor("#333333"));
            } else if ("0".equals(report.getStatus())) {
                viewHolder.status.setText("待解锁");
                viewHolder.status
                        .setTextColor(Color.parseColor("#702e90"));
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }

            viewHolder.number1.setText(report.getCode() + "");
            viewHolder.number2.setText(report.getCode2() + "");

            viewHolder.status.setVisibility(View.GONE);

            viewHolder.birthday1.setText(report.getBirthday().replace("-", "/"));
            viewHolder.birthday2.setText(report.getBirthday2().replace("-", "/"));
            viewHolder.name1.setText(report.getName());
            viewHolder.name2.setText(report.getName2());
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(2, report);
                }
            });
            viewHolder.boxLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog(2, report);
                    return true;
                }
            });
            // Same routing rule as the other relation adapters, aimed at the friend screen with
            // type "6".
            viewHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CrashApplication.isPaidMember()) {
                        Intent intent = new Intent(context, V9AssociateFriendActivity.class);
                        intent.putExtra("type", "6");
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else if ("0".equals(report.getPaymentStatus())) {
                        Intent intent = new Intent(context, V9AssociateFriendActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "6");
                        intent.putExtra("vip", false);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, V9AssociateFriendActivity.class);
                        intent.putExtra("one", report.getBirthday());
                        intent.putExtra("two", report.getBirthday2());
                        intent.putExtra("addressbookId1", "");
                        intent.putExtra("addressbookId2", "");
                        intent.putExtra("type", "6");
                        intent.putExtra("vip", true);
                        intent.putExtra("orderId", report.getId() + "");
                        intent.putExtra("isSave", false);
                        intent.putExtra("name1", report.getName());
                        intent.putExtra("name2", report.getName2());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for tab 0, reading the AddressBook entries in personRecords. Its rows show a name, a
     * birthday, a number and four lock images instead of a relation pair, and this tab has no
     * delete action.
     */
    public class PersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return personRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return personRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Person rows use their own holder and layout, so their views never mix with
            // ReportViewHolder tags.
            PersonViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.v9_count_report_list_item, parent, false);
                viewHolder = new PersonViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.number1 = (TextView) convertView.findViewById(R.id.number1);
                viewHolder.name1 = (TextView) convertView.findViewById(R.id.name_tv1);
                viewHolder.birthday1 = (TextView) convertView.findViewById(R.id.birthday_tv1);
                viewHolder.row1Layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
                viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
                viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
                viewHolder.report1 = (TextView) convertView.findViewById(R.id.report_tv1);
                viewHolder.report2 = (TextView) convertView.findViewById(R.id.report_tv2);
                viewHolder.report3 = (TextView) convertView.findViewById(R.id.report_tv3);
                viewHolder.report4 = (TextView) convertView.findViewById(R.id.report_tv4);
                viewHolder.boxLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout0);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PersonViewHolder) convertView.getTag();
            }
            final AddressBook addressBook = personRecords.get(position);
            viewHolder.birthday1.setText(addressBook.getBirthday().replace("-", "/"));
            // Prefixing "" turns a null name or g0 into the text "null" rather than throwing.
            viewHolder.name1.setText("" + addressBook.name);
            viewHolder.number1.setText("" + addressBook.g0);

            // Members see all four images in their per-report unlocked drawable. Non-members get
            // each unlocked drawable only when the matching flag is true, and holographic_lock1
            // otherwise.
            if (CrashApplication.isPaidMember()) {
                viewHolder.image1.setBackgroundResource(R.drawable.holographic_lock2);
                viewHolder.image3.setBackgroundResource(R.drawable.holographic_lock5);
                viewHolder.image2.setBackgroundResource(R.drawable.holographic_lock4);
                viewHolder.image4.setBackgroundResource(R.drawable.holographic_lock3);
            } else {
                if (addressBook.getIsPersonality()) {
                    viewHolder.image1.setBackgroundResource(R.drawable.holographic_lock2);
                } else {
                    viewHolder.image1.setBackgroundResource(R.drawable.holographic_lock1);
                }
                if (addressBook.getIsCareer()) {
                    viewHolder.image3.setBackgroundResource(R.drawable.holographic_lock5);
                } else {
                    viewHolder.image3.setBackgroundResource(R.drawable.holographic_lock1);
                }
                if (addressBook.getIsInterpersonal()) {
                    viewHolder.image2.setBackgroundResource(R.drawable.holographic_lock4);
                } else {
                    viewHolder.image2.setBackgroundResource(R.drawable.holographic_lock1);
                }
                if (addressBook.getIsLiunian()) {
                    viewHolder.image4.setBackgroundResource(R.drawable.holographic_lock3);
                } else {
                    viewHolder.image4.setBackgroundResource(R.drawable.holographic_lock1);
                }
            }

            // The date is read at click time. With isChild, membership and the four unlock flags
            // it picks one of four report screens.
            viewHolder.boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int year = addressBook.getYear();
                    int month = addressBook.getMonth();
                    int day = addressBook.getDay();
                    if (CrashApplication.isPaidMember()) {
                        // For a member, isChild alone picks between the adult VIP report, opened
                        // with a Bundle and control 3, and the child VIP report, opened with plain
                        // extras.
                        if(!CrashApplication.isChild(year, month, day)){
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", year);
                            bundle.putInt("month", month);
                            bundle.putInt("day", day);
                            bundle.putInt("control", 3);
                            bundle.putString("name", addressBook.name);
                            bundle.putString("from", "AddressBook");
                            bundle.putString("addressbook_id", addressBook.id);
                            // The lunar flag is copied across explicitly as true or false, so the
                            // target always finds the key present.
                            if (addressBook.isLunar) {
                                bundle.putBoolean("is_lunar", true);
                            } else {
                                bundle.putBoolean("is_lunar", false);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // This member child path sends year, month, day, name, is_lunar and
                            // is_save only. The non-member child paths further down also send
                            // addressbook_id and an empty orderId.
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                            intent.putExtra("year", year);
                            intent.putExtra("month", month);
                            intent.putExtra("day", day);
                            intent.putExtra("name", addressBook.name);
                            if (addressBook.isLunar) {
                                intent.putExtra("is_lunar", true);
                            } else {
                                intent.putExtra("is_lunar", false);
                            }
                            intent.putExtra("is_save", false);
                            startActivity(intent);
                        }
                    } else {
                        if(!CrashApplication.isChild(year, month, day)){
                            // A non-member whose record has all four sections unlocked is routed
                            // to the same VIP screens a member would get. If any flag is false,
                            // the plain NVip or Child screen opens instead.
                            if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal()
                                    && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                                //VIP
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), V9CountReportVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putInt("control", 3);
                                bundle.putString("name", addressBook.name);
                                bundle.putString("from", "AddressBook");
                                bundle.putString("addressbook_id", addressBook.id);
                                if (addressBook.isLunar) {
                                    bundle.putBoolean("is_lunar", true);
                                } else {
                                    bundle.putBoolean("is_lunar", false);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                //普通用户
                                Intent intent = new Intent();
                                // The plain adult screen also receives an empty orderId alongside
                                // control 3 and the address-book id.
                                intent.setClass(getApplicationContext(),
                                        V9CountReportNVipActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("year", year);
                                bundle.putInt("month", month);
                                bundle.putInt("day", day);
                                bundle.putInt("control", 3);
                                bundle.putString("orderId", "");
                                bundle.putString("name", addressBook.name);
                                bundle.putString("addressbook_id", addressBook.id);
                                bundle.putString("from", "AddressBook");
                                if (addressBook.isLunar) {
                                    bundle.putBoolean("is_lunar", true);
                                } else {
                                    bundle.putBoolean("is_lunar", false);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            // The child branch for non-members uses the same all-four-flags test
                            // to pick between the child VIP and the plain child screen.
                            if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal()
                                    && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                                //VIP
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                intent.putExtra("day", day);
                                intent.putExtra("name", addressBook.name);
                                if (addressBook.isLunar) {
                                    intent.putExtra("is_lunar", true);
                                } else {
                                    intent.putExtra("is_lunar", false);
                                }
                                intent.putExtra("is_save", false);
                                intent.putExtra("addressbook_id", addressBook.id);
                                intent.putExtra("orderId", "");
                                startActivity(intent);
                            } else {
                                //普通用户
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), V9CountReportChildActivity.class);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                intent.putExtra("day", day);
                                if (addressBook.isLunar) {
                                    intent.putExtra("is_lunar", true);
                                } else {
                                    intent.putExtra("is_lunar", false);
                                }
                                intent.putExtra("is_save", false);
                                intent.putExtra("name", addressBook.name);
                                intent.putExtra("addressbook_id", addressBook.id);
                                intent.putExtra("orderId", "");
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Forces fontScale back to 1.0 on every lookup, so text sized from these resources ignores the
     * system font-size setting. updateConfiguration runs only when the scale differs, e.g. 1.3 is
     * reset to 1.0 once and later calls skip it.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Pager adapter over pageViews, using each page view as its own key object. isViewFromObject
     * is therefore an identity test, and destroyItem removes the same view that instantiateItem
     * added.
     */
    public class RecordPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Must run after setContentView and before initTabs. It sets the inflater every adapter needs
     * in getView and finds the tab, indicator and list views that later steps use.
     */
    public void initView() {
        inflater = getLayoutInflater();
        backButton = (ImageButton) findViewById(R.id.back_btn);
        personTab = (TextView) findViewById(R.id.xufei_btn);
        friendTab = (TextView) findViewById(R.id.zixun_btn);
        qinmiTab = (TextView) findViewById(R.id.course_btn);
        jobTab = (TextView) findViewById(R.id.report_btn);
        qinziTab = (TextView) findViewById(R.id.qinzi_btn);

        personIndicator = findViewById(R.id.xufei_img);
        friendIndicator = findViewById(R.id.zixun_img);
        qinmiIndicator = findViewById(R.id.course_img);
        jobIndicator = findViewById(R.id.report_img);
        qinziIndicator = findViewById(R.id.qinzi_img);

        loadingProgress = (ProgressBar) findViewById(R.id.loading_pb);
        historyText = (TextView) findViewById(R.id.history);
        recordList = (ListView) findViewById(R.id.listView);

        // The footer is added before initTabs sets any adapter. Older ListView versions reject
        // addFooterView once an adapter is attached, and with a footer present the list wraps
        // adapters so getCount includes the footer row.
        View footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        recordList.addFooterView(footerView);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        // The shared no-data panel starts hidden. Tab clicks and fetch callbacks show or hide it
        // later.
        noDataLayout.setVisibility(View.GONE);
        noDataImage = (ImageView) findViewById(R.id.nodata_iv);
        noDataButton = (TextView) findViewById(R.id.nodata_btn);


    }

    /**
     * Creates all five adapters, then attaches the one for currentTab and highlights its tab text
     * and indicator. It ends by installing the scroll listener, so it must run after initView has
     * found recordList.
     */
    public final void initTabs() {
        personAdapter = new PersonAdapter();
        friendAdapter = new FriendAdapter();
        qinmiAdapter = new QinmiAdapter();
        jobAdapter = new JobAdapter();
        qinziAdapter = new QinziAdapter();
        // Each branch sets every indicator and every tab colour, so the result does not depend on
        // the previous state. Any value outside 0 to 3 lands in the qinzi branch.
        if (currentTab == 0) {
            recordList.setAdapter(personAdapter);
            personIndicator.setVisibility(View.VISIBLE);
            friendIndicator.setVisibility(View.INVISIBLE);
            qinmiIndicator.setVisibility(View.INVISIBLE);
            jobIndicator.setVisibility(View.INVISIBLE);
            qinziIndicator.setVisibility(View.INVISIBLE);
            personTab.setTextColor(getResources().getColor(
                    R.color.v9_default_color));
            friendTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinmiTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            jobTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinziTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
        } else if (currentTab == 1) {
            recordList.setAdapter(friendAdapter);
            friendIndicator.setVisibility(View.VISIBLE);
            personIndicator.setVisibility(View.INVISIBLE);
            qinmiIndicator.setVisibility(View.INVISIBLE);
            jobIndicator.setVisibility(View.INVISIBLE);
            qinziIndicator.setVisibility(View.INVISIBLE);
            friendTab.setTextColor(getResources().getColor(
                    R.color.v9_default_color));
            personTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinmiTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            jobTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinziTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
        } else if (currentTab == 2) {
            recordList.setAdapter(qinmiAdapter);
            qinmiIndicator.setVisibility(View.VISIBLE);
            personIndicator.setVisibility(View.INVISIBLE);
            friendIndicator.setVisibility(View.INVISIBLE);
            jobIndicator.setVisibility(View.INVISIBLE);
            qinziIndicator.setVisibility(View.INVISIBLE);
            qinmiTab.setTextColor(getResources().getColor(
                    R.color.v9_default_color));
            personTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            friendTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            jobTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinziTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
        } else if (currentTab == 3) {
            recordList.setAdapter(jobAdapter);
            qinmiIndicator.setVisibility(View.INVISIBLE);
            personIndicator.setVisibility(View.INVISIBLE);
            friendIndicator.setVisibility(View.INVISIBLE);
            jobIndicator.setVisibility(View.VISIBLE);
            qinziIndicator.setVisibility(View.INVISIBLE);
            jobTab.setTextColor(getResources().getColor(
                    R.color.v9_default_color));
            personTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            friendTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinmiTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinziTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
        } else {
            recordList.setAdapter(qinziAdapter);
            qinmiIndicator.setVisibility(View.INVISIBLE);
            personIndicator.setVisibility(View.INVISIBLE);
            friendIndicator.setVisibility(View.INVISIBLE);
            jobIndicator.setVisibility(View.INVISIBLE);
            qinziIndicator.setVisibility(View.VISIBLE);
            qinmiTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            personTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            friendTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            jobTab.setTextColor(getResources().getColor(
                    R.color.v9_default_gray));
            qinziTab.setTextColor(getResources().getColor(
                    R.color.v9_default_color));
        }
        initScrollListener();
    }

    /**
     * Loads further pages only when scrolling stops, so flinging through the list triggers at most
     * one request per stop.
     */
    public final void initScrollListener() {
        // 设置ListView的滚动监听器
        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Both tests must hold. The list must reach position 10 or more, and the
                        // last visible row must be the final row, which is the footer. With 10
                        // data rows plus the footer, getCount is 11 and the last position 10
                        // qualifies; with 5 rows the last position is at most 5, so no more pages
                        // are asked for.
                        if (view.getLastVisiblePosition() >= 10
                                && view.getLastVisiblePosition() == view
                                .getCount() - 1) {
                            if (currentTab == 0) {
                                // The page is bumped and the loading flag raised before the
                                // request. This blocks repeat triggers until a callback clears the
                                // flag, and the failure paths undo the bump.
                                if (!personLoading && !personNoMore) {
                                    personPage++;
                                    personLoading = true;
                                    footerText
                                            .setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getPersonList();
                                }
                            } else if (currentTab == 1) {
                                if (!friendLoading && !friendNoMore) {
                                    friendPage++;
                                    friendLoading = true;
                                    footerText
                                            .setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getFriendList();
                                }
                            } else if (currentTab == 2) {
                                if (!qinmiLoading && !qinmiNoMore) {
                                    qinmiPage++;
                                    qinmiLoading = true;
                                    footerText
                                            .setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getQinmiList();
                                }
                            } else if (currentTab == 3) {
                                if (!jobLoading && !jobNoMore) {
                                    jobPage++;
                                    jobLoading = true;
                                    footerText
                                            .setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getZhichangList();
                                }
                            } else {
                                if (!qinziLoading && !qinziNoMore) {
                                    qinziPage++;
                                    qinziLoading = true;
                                    footerText
                                            .setText(getString(R.string.jmui_loading));
                                    footerProgress.setVisibility(View.VISIBLE);
                                    getQinziList();
                                }
                            }

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Wires the back button, the five tab headers and the two no-data controls. It must run after
     * initView and initTabs, since the listeners use their views and adapters.
     */
    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        personTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAdapter redraws the list, so the person tab needs no explicit
                // notifyDataSetChanged, unlike the other tabs.
                recordList.setAdapter(personAdapter);
                currentTab = 0;

                // An empty list shows the panel with this tab's picture and starts a fetch of the
                // current page. A successful fetch with rows hides the panel again only if this
                // tab is still showing.
                if (personRecords.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.mipmap.cp_nodata_person);
                    getPersonList();
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                personIndicator.setVisibility(View.VISIBLE);
                friendIndicator.setVisibility(View.INVISIBLE);
                qinmiIndicator.setVisibility(View.INVISIBLE);
                jobIndicator.setVisibility(View.INVISIBLE);
                qinziIndicator.setVisibility(View.INVISIBLE);
                personTab.setTextColor(getResources().getColor(
                        R.color.v9_default_color));
                friendTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinmiTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                jobTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinziTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
            }
        });

        friendTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordList.setAdapter(friendAdapter);
                friendAdapter.notifyDataSetChanged();
                currentTab = 1;

                // On an empty friend list the panel shows and a fetch starts. An empty page-1
                // reply leaves the panel as set here, since getFriendList does not touch it in
                // that case.
                if (friendReports.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.mipmap.cp_nodata_friend);
                    getFriendList();
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                personTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                friendTab.setTextColor(getResources().getColor(
                        R.color.v9_default_color));
                qinmiTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                jobTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinziTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                personIndicator.setVisibility(View.INVISIBLE);
                friendIndicator.setVisibility(View.VISIBLE);
                qinmiIndicator.setVisibility(View.INVISIBLE);
                jobIndicator.setVisibility(View.INVISIBLE);
                qinziIndicator.setVisibility(View.INVISIBLE);
            }
        });

        qinmiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordList.setAdapter(qinmiAdapter);
                qinmiAdapter.notifyDataSetChanged();
                currentTab = 2;

                if (qinmiReports.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.mipmap.cp_nodata_qinmi);
                    getQinmiList();
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                personTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                friendTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinmiTab.setTextColor(getResources().getColor(
                        R.color.v9_default_color));
                jobTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinziTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                personIndicator.setVisibility(View.INVISIBLE);
                friendIndicator.setVisibility(View.INVISIBLE);
                qinmiIndicator.setVisibility(View.VISIBLE);
                jobIndicator.setVisibility(View.INVISIBLE);
                qinziIndicator.setVisibility(View.INVISIBLE);

            }
        });

        jobTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordList.setAdapter(jobAdapter);
                jobAdapter.notifyDataSetChanged();
                currentTab = 3;

                if (jobReports.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.mipmap.cp_nodata_job);
                    getZhichangList();
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                personTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                friendTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinmiTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                jobTab.setTextColor(getResources().getColor(
                        R.color.v9_default_color));
                qinziTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                personIndicator.setVisibility(View.INVISIBLE);
                friendIndicator.setVisibility(View.INVISIBLE);
                qinmiIndicator.setVisibility(View.INVISIBLE);
                jobIndicator.setVisibility(View.VISIBLE);
                qinziIndicator.setVisibility(View.INVISIBLE);
            }
        });

        qinziTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordList.setAdapter(qinziAdapter);
                qinziAdapter.notifyDataSetChanged();
                currentTab = 4;

                if (qinziReports.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.mipmap.cp_nodata_qinzi);
                    getQinziList();
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                personTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                friendTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinmiTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                jobTab.setTextColor(getResources().getColor(
                        R.color.v9_default_gray));
                qinziTab.setTextColor(getResources().getColor(
                        R.color.v9_default_color));
                personIndicator.setVisibility(View.INVISIBLE);
                friendIndicator.setVisibility(View.INVISIBLE);
                qinmiIndicator.setVisibility(View.INVISIBLE);
                jobIndicator.setVisibility(View.INVISIBLE);
                qinziIndicator.setVisibility(View.VISIBLE);
            }
        });

        // The no-data picture opens a demo report for the current tab with "demo" true, "vip" true
        // and fixed sample inputs. Tabs 1 to 4 use the same extras layout as the row clicks, with
        // type "6" to "9".
        noDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    Intent intent = new Intent(context, V9CountReportVipActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("demo", true);
                    // The fixed date string is split on dashes: "2004-02-16" gives "2004", "02"
                    // and "16", which parseInt turns into 2004, 2 and 16.
                    bundle.putInt("year", Integer.parseInt("2004-02-16".split("-")[0]));
                    bundle.putInt("month", Integer.parseInt("2004-02-16".split("-")[1]));
                    bundle.putInt("day", Integer.parseInt("2004-02-16".split("-")[2]));
                    bundle.putInt("control", 2);
                    bundle.putString("name", "小可");
                    bundle.putBoolean("is_lunar", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (currentTab == 1) {
                    Intent intent = new Intent(context, V9AssociateFriendActivity.class);
                    intent.putExtra("demo", true);
                    intent.putExtra("vip", true);
                    intent.putExtra("one", "2004-02-16");
                    intent.putExtra("two", "2004-02-16");
                    intent.putExtra("addressbookId1", "");
                    intent.putExtra("addressbookId2", "");
                    intent.putExtra("type", "6");
                    intent.putExtra("isSave", false);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", "小可");
                    intent.putExtra("name2", "小懂");
                    startActivity(intent);
                } else if (currentTab == 2) {
                    Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
                    intent.putExtra("demo", true);
                    intent.putExtra("vip", true);
                    intent.putExtra("one", "2004-02-16");
                    intent.putExtra("two", "2004-02-16");
                    intent.putExtra("addressbookId1", "");
                    intent.putExtra("addressbookId2", "");
                    intent.putExtra("type", "7");
                    intent.putExtra("orderId", "");
                    intent.putExtra("isSave", false);
                    intent.putExtra("name1", "小可");
                    intent.putExtra("name2", "小懂");
                    startActivity(intent);
                } else if (currentTab == 3) {
                    Intent intent = new Intent(context, V9AssociateJobActivity.class);
                    intent.putExtra("demo", true);
                    intent.putExtra("vip", true);
                    intent.putExtra("one", "2004-02-16");
                    intent.putExtra("two", "2004-02-16");
                    intent.putExtra("addressbookId1", "");
                    intent.putExtra("addressbookId2", "");
                    intent.putExtra("type", "8");
                    intent.putExtra("isSave", false);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", "小可");
                    intent.putExtra("name2", "小懂");
                    startActivity(intent);
                } else if (currentTab == 4) {
                    Intent intent = new Intent(context, V9CountReportQinziVipActivity.class);
                    intent.putExtra("demo", true);
                    intent.putExtra("vip", true);
                    intent.putExtra("one", "2004-02-16");
                    intent.putExtra("two", "2004-02-16");
                    intent.putExtra("addressbookId1", "");
                    intent.putExtra("addressbookId2", "");
                    intent.putExtra("type", "9");
                    intent.putExtra("isSave", false);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", "小可");
                    intent.putExtra("name2", "小懂");
                    startActivity(intent);
                }
            }
        });

        // The no-data button starts creating data for the tab. Tab 0 opens the add-address-book
        // screen, and tabs 1 to 4 go through toAssociateChoose with types "6" to "9" and a title
        // string.
        noDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab == 0) {
                    Intent intent = new Intent(context, V9AddressBookAddActivity.class);
                    startActivity(intent);
                } else if (currentTab == 1) {
                    toAssociateChoose("6", getString(R.string.lunma_friend));
                } else if (currentTab == 2) {
                    toAssociateChoose("7", getString(R.string.lunma_family));
                } else if (currentTab == 3) {
                    toAssociateChoose("8", getString(R.string.lunma_old_age));
                } else if (currentTab == 4) {
                    toAssociateChoose("9", getString(R.string.cp_get_qinzi_report));
                }
            }
        });
    }

    /**
     * Requests one page of person records for the current user with an authenticated GET whose
     * path ends in the uid and personPage. The callbacks below update personRecords, the footer,
     * the main progress bar and the no-data panel.
     */
    public void getPersonList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/report/list/" + CrashApplication.getInstance().getUid() + "/" + personPage);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list1", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingProgress.setVisibility(View.GONE);
                personLoading = false;
                // The rollback never goes below 1. A failed page 3 returns the counter to 2, so
                // the next qualifying scroll asks for page 3 again, while a failed page 1 stays at
                // 1.
                if (personPage > 1) {
                    personPage--;
                }
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.load_fail));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String returnData) {
                Log.i("TAG", "onMySuccess: " + returnData);
                loadingProgress.setVisibility(View.GONE);
                // The loading flag is cleared before parsing, so every outcome below clears it.
                personLoading = false;
                try {
                    JSONObject result = new JSONObject(returnData);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    // Only code 0 counts as success. Page 1 clears the list first, so a refresh
                    // replaces the rows instead of appending a second copy.
                    if (result.getInt("code") == 0) {
                        if (personPage == 1) {
                            personRecords.clear();
                        }
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AddressBook personData = mapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        AddressBook.class);
                                // Relies on AddressBook's equals to skip entries already present,
                                // e.g. when pages overlap after rows change on the server.
                                if (!personRecords.contains(personData)) {
                                    personRecords.add(personData);
                                }
                                Log.i("cp.list", personData.name);
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            personAdapter.notifyDataSetChanged();
                            // Like the other four lists, this one only hides the shared no-data
                            // panel while its own tab is showing.
                            if (currentTab == 0) {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Inside this branch the array is always empty, so only the page
                            // number decides. An empty page 1 means no records and shows the panel
                            // if tab 0 is visible. An empty later page means the end was reached,
                            // so the no-more flag is set and the footer says so.
                            if (personPage == 1 && jsonArray.length() == 0) {
                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                                Log.i("person", "======");
                                if (currentTab == 0) {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    noDataImage.setImageResource(R.mipmap.cp_nodata_person);
                                }
                            } else {
                                personNoMore = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        // A non-zero code rolls back the page and shows the server's message. The
                        // loading flag is already false, so the user can retry by scrolling again.
                        if (personPage > 1) {
                            personPage--;
                        }
                        Toast.makeText(context,
                                result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (personPage > 1) {
                        personPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * Same flow as getPersonList for tab 1, with the relation-list path ending in friendPage and
     * type 6, parsed into ReportMore rows. It never touches the main progress bar or the footer
     * text on failure, and an empty page 1 leaves the no-data panel as it is.
     */
    public void getFriendList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getUid() + "/" + friendPage + "/6");
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list2", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure only the loading flag, the page counter and the footer spinner
                // change.
                error.printStackTrace();
                friendLoading = false;
                if (friendPage > 1) {
                    friendPage--;
                }
                footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String returnData) {
                Log.i("TAG", "onMySuccess: " + returnData);
                friendLoading = false;
                try {
                    JSONObject result = new JSONObject(returnData);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    if (result.getInt("code") == 0) {
                        // Page 1 replaces friendReports. Later pages append rows that ReportMore's
                        // equals does not match to existing ones.
                        if (friendPage == 1) {
                            friendReports.clear();
                        }
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReportMore data = mapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        ReportMore.class);
                                if (!friendReports.contains(data)) {
                                    friendReports.add(data);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            friendAdapter.notifyDataSetChanged();
                            // The shared panel is hidden only while tab 1 is showing, so a late
                            // reply cannot hide another tab's empty panel.
                            if (currentTab == 1) {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // Within this branch the array is empty. Page 1 just hides the footer,
                            // and a later page marks the list finished and shows the no-more text.
                            if (friendPage == 1 && jsonArray.length() == 0) {
                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                friendNoMore = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        if (friendPage > 1) {
                            friendPage--;
                        }
                        Toast.makeText(context,
                                result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (friendPage > 1) {
                        friendPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Tab 2 variant of the relation fetch, using qinmiPage and type 7. Its success, failure and
     * rollback handling match getFriendList step for step.
     */
    public void getQinmiList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getUid() + "/" + qinmiPage + "/7");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list3", false) {
            @Override
            public void onError(VolleyError error) {
                qinmiLoading = false;
                if (qinmiPage > 1) {
                    qinmiPage--;
                }
                footerProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String returnData) {
                Log.i("TAG", "onMySuccess: " + returnData);
                qinmiLoading = false;
                try {
                    JSONObject result = new JSONObject(returnData);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    if (result.getInt("code") == 0) {
                        // A page-1 reply replaces qinmiReports, so a refresh broadcast cannot
                        // leave stale rows behind.
                        if (qinmiPage == 1) {
                            qinmiReports.clear();
                        }
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReportMore data = mapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        ReportMore.class);
                                if (!qinmiReports.contains(data)) {
                                    qinmiReports.add(data);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            qinmiAdapter.notifyDataSetChanged();
                            // Hides the shared panel only while tab 2 is the one showing.
                            if (currentTab == 2) {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (qinmiPage == 1 && jsonArray.length() == 0) {
                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                qinmiNoMore = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        if (qinmiPage > 1) {
                            qinmiPage--;
                        }
                        Toast.makeText(context,
                                result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (qinmiPage > 1) {
                        qinmiPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Tab 3 variant of the relation fetch, using jobPage and type 8, with the same handling as
     * getFriendList.
     */
    public void getZhichangList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getUid() + "/" + jobPage + "/8");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list4", false) {
            @Override
            public void onError(VolleyError error) {
                jobLoading = false;
                if (jobPage > 1) {
                    jobPage--;
                }
                footerProgress.setVisibility(View.GONE);

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String returnData) {
                Log.i("TAG", "onMySuccess: " + returnData);
                jobLoading = false;
                try {
                    JSONObject result = new JSONObject(returnData);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    if (result.getInt("code") == 0) {
                        // A page-1 reply replaces jobReports; later pages append new rows only.
                        if (jobPage == 1) {
                            jobReports.clear();
                        }
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReportMore data = mapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        ReportMore.class);
                                if (!jobReports.contains(data)) {
                                    jobReports.add(data);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            jobAdapter.notifyDataSetChanged();
                            // Hides the shared panel only while tab 3 is showing.
                            if (currentTab == 3) {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (jobPage == 1 && jsonArray.length() == 0) {
                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                jobNoMore = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        if (jobPage > 1) {
                            jobPage--;
                        }
                        Toast.makeText(context,
                                result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jobPage > 1) {
                        jobPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Tab 4 variant of the relation fetch, using qinziPage and type 9, with the same handling as
     * getFriendList.
     */
    public void getQinziList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/list_relation/" + CrashApplication.getInstance().getUid() + "/" + qinziPage + "/9");
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list5", false) {
            @Override
            public void onError(VolleyError error) {
                qinziLoading = false;
                if (qinziPage > 1) {
                    qinziPage--;
                }
                footerProgress.setVisibility(View.GONE);

                error.printStackTrace();
            }

            @Override
            public void onSuccess(String returnData) {
                Log.i("TAG", "onMySuccess: " + returnData);
                qinziLoading = false;
                try {
                    JSONObject result = new JSONObject(returnData);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    if (result.getInt("code") == 0) {
                        // A page-1 reply replaces qinziReports; later pages append new rows only.
                        if (qinziPage == 1) {
                            qinziReports.clear();
                        }
                        JSONArray jsonArray = result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ReportMore data = mapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        ReportMore.class);
                                if (!qinziReports.contains(data)) {
                                    qinziReports.add(data);
                                }
                            }
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            qinziAdapter.notifyDataSetChanged();
                            // Hides the shared panel only while tab 4 is showing.
                            if (currentTab == 4) {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        } else {
                            if (qinziPage == 1 && jsonArray.length() == 0) {
                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                qinziNoMore = true;
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    } else {
                        if (qinziPage > 1) {
                            qinziPage--;
                        }
                        Toast.makeText(context,
                                result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (qinziPage > 1) {
                        qinziPage--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Sets up in a fixed order. The layout and context come first, because initView and the
     * fetches need them. currentTab is read before initTabs so the right adapter is attached. The
     * views, adapters and listeners are built before the five page-1 fetches fire together, so
     * every tab usually has data before it is opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_count_report_relation_list);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // The "index" extra picks the starting tab, defaulting to 0. Values above 3 behave as the
        // qinzi tab in initTabs and the receiver.
        currentTab = this.getIntent().getIntExtra("index", 0);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho).cacheInMemory(true)
                .cacheOnDisk(true).build();
        IntentFilter filter = new IntentFilter();
        filter.addAction("report_list2_refresh");
        // The filter lists "report_list2_refresh" as its action. The exported flag states that the
        // receiver may receive broadcasts from outside the app, and recent Android versions
        // require this choice to be given explicitly.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
        initView();
        initTabs();
        bindEvents();
        getPersonList();
        getFriendList();
        getQinmiList();
        getZhichangList();
        getQinziList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity and leak it.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and stopped in onStop, so the two calls always
        // come in pairs.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Caches the child views of a person row so getView skips repeated findViewById calls on
     * recycled rows.
     */
    public static class PersonViewHolder {
        TextView title;
        TextView status;
        TextView name1;
        TextView birthday1;
        TextView number1;
        RelativeLayout row1Layout;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        TextView report1;
        TextView report2;
        TextView report3;
        TextView report4;
        LinearLayout boxLayout;
    }

    /**
     * Shared by the four relation adapters. Their item layouts 2, 3 and 4 must all use the same
     * view ids, or the lookups in getView return null.
     */
    public static class ReportViewHolder {
        TextView title;
        TextView status;
        TextView name1;
        TextView name2;
        TextView birthday1;
        TextView birthday2;
        TextView number1;
        TextView number2;
        RelativeLayout row1Layout;
        RelativeLayout row2Layout;
        LinearLayout boxLayout;
        ImageView image;
        TextView deleteText;
    }

    /**
     * Builds a new confirm dialog on every call and stores it in deleteDialog. The report's status
     * picks the wording: "0" shows a single question, "1" shows the bought-report text with two
     * extra titles, and any other status keeps the layout's own texts.
     */
    public void dialog(final int type, final ReportMore report) {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.count_vip_delete_dialog, null);
        TextView deleteBtn = (TextView) dialogView
                .findViewById(R.id.delete);
        TextView cancelBtn = (TextView) dialogView
                .findViewById(R.id.cancel);

        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        if ("0".equals(report.getStatus())) {
            title1.setText("是否删除此份记录?");
            title2.setVisibility(View.GONE);
            title3.setVisibility(View.GONE);
        } else if ("1".equals(report.getStatus())) {
            title1.setText("您已购买此报告");
            title2.setVisibility(View.VISIBLE);
            title3.setVisibility(View.VISIBLE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        // Deletion itself happens in DeleteOrderClickListener, which receives this activity, the
        // report and the tab type number.
        deleteBtn.setOnClickListener(new DeleteOrderClickListener(V9CountReportRelationListActivity.this, report, type));

        deleteDialog = new AlertDialog.Builder(context,
                R.style.home_dialog).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown. Setting the custom view earlier would be replaced by that layout.
        deleteDialog.show();
        deleteDialog.setContentView(dialogView);
    }

    /**
     * Guests get a warning toast and the login screen. Signed-in users open the associate chooser
     * with the given type and title extras.
     */
    public void toAssociateChoose(String type, String title) {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, V9LoginByWxActivity.class));
        } else {
            Intent intent = new Intent(this, V9AssociateChooseActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Static accessors hand other classes the live fields themselves, not copies. Changes made
     * through the returned lists appear in the adapters once notifyDataSetChanged runs.
     */
    public static Context getHostContext(V9CountReportRelationListActivity activity) {
        return activity.context;
    }
    public static AlertDialog getDeleteDialog(V9CountReportRelationListActivity activity) {
        return activity.deleteDialog;
    }
    public static LinearLayout getNoDataLayout(V9CountReportRelationListActivity activity) {
        return activity.noDataLayout;
    }
    public static ImageView getNoDataImage(V9CountReportRelationListActivity activity) {
        return activity.noDataImage;
    }
    /**
     * Returns personRecords itself, so removing an entry here changes what PersonAdapter shows
     * after the next notify.
     */
    public static List<AddressBook> getPersonRecords(V9CountReportRelationListActivity activity) {
        return activity.personRecords;
    }
    public static PersonAdapter getPersonAdapter(V9CountReportRelationListActivity activity) {
        return activity.personAdapter;
    }
    public static List<ReportMore> getFriendReports(V9CountReportRelationListActivity activity) {
        return activity.friendReports;
    }
    public static FriendAdapter getFriendAdapter(V9CountReportRelationListActivity activity) {
        return activity.friendAdapter;
    }
    public static List<ReportMore> getQinmiReports(V9CountReportRelationListActivity activity) {
        return activity.qinmiReports;
    }
    public static QinmiAdapter getQinmiAdapter(V9CountReportRelationListActivity activity) {
        return activity.qinmiAdapter;
    }
    /**
     * Returns the tab-3 list that getZhichangList fills, the same object JobAdapter reads.
     */
    public static List<ReportMore> getJobRecords(V9CountReportRelationListActivity activity) {
        return activity.jobReports;
    }
    public static JobAdapter getJobAdapter(V9CountReportRelationListActivity activity) {
        return activity.jobAdapter;
    }
    public static List<ReportMore> getQinziReports(V9CountReportRelationListActivity activity) {
        return activity.qinziReports;
    }
    public static QinziAdapter getQinziAdapter(V9CountReportRelationListActivity activity) {
        return activity.qinziAdapter;
    }
}
