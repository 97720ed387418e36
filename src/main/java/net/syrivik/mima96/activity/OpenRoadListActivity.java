/*
 * Shows a paged list of open-road records fetched from the server, appending each page to one
 * shared list that a nested adapter renders, with a footer that shows loading, no-data or
 * end-of-list state. onCreate inflates the views, wires the listeners, registers a refresh
 * receiver and requests page 1. Scrolling to the footer requests the next page, and a refresh
 * broadcast restarts at page 1. Each response is applied only if its page still matches pageNo, so
 * late answers for abandoned pages are dropped. A page-1 response with a closed open status also
 * starts OpenRoadActivity, and a nonzero code shows a dialog that closes this screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import net.syrivik.mima96.domain.OpenRoad;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenRoadListActivity extends Activity {

    public Context context;
    /**
     * Page currently requested or last loaded, starting at 1. It is raised before a next-page
     * request and lowered again if that request fails, so it stays in step with what roads holds.
     */
    public int pageNo = 1;
    /**
     * Same list instance the adapter reads, so clearing or adding here followed by
     * notifyDataSetChanged updates the rows.
     */
    public List<OpenRoad> roads = new ArrayList<>();

    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * Blocks a second next-page request while one is in flight.
     */
    public boolean loading;
    /**
     * Set once a later page comes back empty; it stops further paging until a refresh clears it.
     */
    public boolean noMore;
    public RoadAdapter adapter;
    public LayoutInflater inflater;
    public ListView listView;
    public ImageButton backButton;



    /**
     * Restarts from page 1 when the in-app refresh broadcast arrives. Resetting noMore lets paging
     * resume, and the page-1 response clears roads before adding fresh rows.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_open_list")) {
                pageNo = 1;
                noMore = false;
                getRegisterList(1);
            }
        }
    };

    public AlertDialog dialog;
    public View dialogView;

    /**
     * Shows the server's message in a custom dialog; confirming it dismisses the dialog and closes
     * the whole screen. setContentView is called after show() so the custom layout replaces the
     * content the AlertDialog installs when it is first shown.
     */
    public void dialogs(String str) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_warning_dialog, null);
        final TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        title1.setText(str);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                OpenRoadListActivity.this.finish();
            }
        });
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    public final void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible and at least 11 rows
                // present; that last row is the footer, which getCount includes. For example, 10
                // roads plus the footer give a count of 11, and a last visible position of 10
                // passes both tests.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!loading && !noMore) {
                        // Incremented before the request so the response's page check matches it;
                        // the footer switches to its loading text and spinner meanwhile.
                        pageNo++;
                        loading = true;
                        OpenRoadListActivity.this.footerText.setText(OpenRoadListActivity.this.getString((R.string.jmui_loading)));
                        OpenRoadListActivity.this.footerProgress.setVisibility(View.VISIBLE);
                        getRegisterList(pageNo);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Requests one page for the current user, with AuthRequest sending it on construction. Its
     * callbacks compare pageNumber with pageNo to ignore responses for pages that are no longer
     * current.
     */
    public void getRegisterList(final int pageNumber) {
        String url = "https://api.service.example/apiv3/app/a2i/em/vip999/list/" + CrashApplication.getInstance().getUid() + "?pageNo=" + pageNumber;

        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "vip999_list", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Stale failure: a newer request owns pageNo and the footer, so nothing is
                // touched.
                if (pageNumber != pageNo) {
                    return;
                }
                loading = false;
                // Undoes the increment so the next scroll retries the same page. For example, page
                // 3 failing leaves pageNo at 2, and the next scroll asks for 3 again; page 1 is
                // never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                OpenRoadListActivity.this.footerProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                if (pageNumber != pageNo) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 0 carries data; any other code goes to the dialog, which ends the
                    // screen.
                    if (jsonObject.getInt("code") == 0) {
                        loading = false;
                        // Page 1 replaces the list, on first load or refresh, rather than
                        // appending to it.
                        if (pageNo == 1) {
                            roads.clear();
                        }
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields in a record are ignored instead of failing the whole
                        // page.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        int length = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OpenRoad road = mapper.readValue(jsonArray.getJSONObject(i).toString(), OpenRoad.class);
                                // Skips records already present according to OpenRoad's equals, so
                                // overlapping pages do not produce duplicate rows.
                                if (!roads.contains(road)) {
                                    roads.add(road);
                                }
                            }
                            OpenRoadListActivity.this.footerText.setVisibility(View.GONE);
                            OpenRoadListActivity.this.footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && jsonArray.length() == 0) {
                            OpenRoadListActivity.this.footerText.setText(OpenRoadListActivity.this.getString(R.string.no_data));
                            OpenRoadListActivity.this.footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            noMore = true;
                            OpenRoadListActivity.this.footerText.setVisibility(View.VISIBLE);
                            OpenRoadListActivity.this.footerProgress.setVisibility(View.GONE);
                            OpenRoadListActivity.this.footerText.setText(OpenRoadListActivity.this.getString((R.string.message_board_no_more_data)));
                            adapter.notifyDataSetChanged();
                        }

                        // A missing openStatus throws into the catch below. A false value on page
                        // 1 opens OpenRoadActivity on top of this list.
                        boolean openStatus = data.getBoolean("openStatus");
                        if(openStatus == false && pageNo == 1){
                            Intent intent = new Intent(context, OpenRoadActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        dialogs(jsonObject.getString("message"));
                    }

                    JSONObject data = jsonObject.getJSONObject("data");
                } catch (Exception e) {
                    // Parse and mapping failures roll back like a network error: loading is
                    // cleared, the page increment undone and the spinner hidden.
                    e.printStackTrace();
                    loading = false;
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    OpenRoadListActivity.this.footerProgress.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * Needs inflater from onCreate. The footer is added to the list so its text and spinner can
     * report paging state below the last row.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new RoadAdapter(roads);
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }


    /**
     * Cached row views, stored as the row's tag so recycled rows skip findViewById.
     */
    public static class RoadViewHolder {
        public TextView dayText;
        public TextView timeText;
        public TextView shareButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_road_list);
        // context and inflater must be set before initViews and the first request, which both use
        // them.
        context = this;
        inflater = getLayoutInflater();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_open_list");

        // Not exported, so broadcasts from other apps do not reach the receiver; it is
        // unregistered in onDestroy.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        initViews();
        setupListeners();
        getRegisterList(pageNo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop to bracket the analytics session for this screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public class RoadAdapter extends BaseAdapter {
        public List<OpenRoad> roads;

        public RoadAdapter(List<OpenRoad> roads) {
            // Keeps the passed list by reference rather than copying it.
            this.roads = roads;
        }

        @Override
        public int getCount() {
            return roads.size();
        }

        @Override
        public Object getItem(int position) {
            return roads.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so ids shift when the list is cleared and
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoadViewHolder holder;
            // New rows inflate the item layout and attach a holder; recycled rows reuse theirs.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.open_road_list_item, parent, false);
                holder = new RoadViewHolder();
                holder.dayText = (TextView) convertView.findViewById(R.id.open_day);
                holder.timeText = (TextView) convertView.findViewById(R.id.open_time);
                holder.shareButton = (TextView) convertView.findViewById(R.id.share);
                convertView.setTag(holder);
            } else {
                holder = (RoadViewHolder) convertView.getTag();
            }

            final OpenRoad road = roads.get(position);
            holder.dayText.setText(road.getHappenDate());
            // Time range is shown as begin~end.
            holder.timeText.setText(road.getBeginTime() + "~" + road.getEndTime());
            // Valid records get the active background and a share action. Others get the other
            // background and no listener, which also removes any listener left from the row's
            // previous use.
            if (road.isValid()) {
                holder.shareButton.setBackgroundResource(R.drawable.my_order_xufei_shape);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the share screen with empty share texts, passing the record id as
                        // a string, a second id of -1 and the type vip999.
                        Intent intent = new Intent(getApplicationContext(), ShareCommonActivity.class);
                        intent.putExtra("share_url", "");
                        intent.putExtra("share_title", "");
                        intent.putExtra("share_body", "");
                        intent.putExtra("share_img", "");
                        intent.putExtra("record_id", "" + road.getId());
                        intent.putExtra("record_id2", -1);
                        intent.putExtra("type", "vip999");
                        startActivity(intent);
                    }
                });
            } else {
                holder.shareButton.setBackgroundResource(R.drawable.my_order_xufei_shape2);
                holder.shareButton.setOnClickListener(null);
            }


            return convertView;
        }
    }

}
