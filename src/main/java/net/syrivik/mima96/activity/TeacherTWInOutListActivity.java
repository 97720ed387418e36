/*
 * Shows a paged list of income and expense records for the current member, loaded from a server as
 * JSON. onCreate binds the views, wires the back button and the scroll listener, and requests page
 * 1. Each successful reply fills two shared lists, the per-record items and the per-month totals,
 * which the adapter reads when it draws rows. When the list stops scrolling at its bottom, pageNo
 * goes up and the next page is requested; the loading flag blocks overlapping scroll-triggered
 * requests, and noMoreData stops paging once a later page comes back empty. A failed or rejected
 * reply rolls pageNo back, so the next scroll asks for the same page again.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTWInOutListActivity extends Activity {
    public ImageButton backButton; // 顶部返回按键

    public boolean loading; // 正在查询中
    /**
     * Set to true only when a page after the first returns an empty list, and never cleared, so
     * paging stays off for the life of the activity.
     */
    public boolean noMoreData; // 滚动条是否已经到停止
    /**
     * Raised before each scroll-triggered request and lowered again in onError when above 1, so
     * after a failure it points at the last page that loaded.
     */
    public int pageNo = 1; // 当前的页码
    /**
     * Holds the records from every loaded page in arrival order; the adapter holds this same list
     * instance, so items appended here show after notifyDataSetChanged.
     */
    public List<UserInCome> items = new ArrayList<UserInCome>();
    /**
     * One summary per year-month; the adapter matches rows to these by getYm to show that month's
     * income and cost.
     */
    public List<UserInCome> monthTotals = new ArrayList<UserInCome>();
    public ListView listView;
    public int memberId;
    public ProgressBar loadingProgress;
    public TextView statusText;
    public Context context;
    public ItemAdapter adapter;
    public LinearLayout footerView; // 页脚，包括提示文字和进度条
    public LayoutInflater inflater;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public TextView titleText;
    public int spareCount;
    public boolean spareFlagA, spareFlagB;

    private ItemAdapter getAdapter() {
        return adapter;
    }

    private boolean isLoading() {
        return loading;
    }

    private boolean isNoMoreData() {
        return noMoreData;
    }

    private ProgressBar getFooterProgress() {
        return footerProgress;
    }

    private TextView getFooterMoreText() {
        return footerMoreText;
    }

    private ProgressBar getProgressBar() {
        return loadingProgress;
    }

    private TextView getStatusText() {
        return statusText;
    }

    public static String getDateToString(Date date) {
        DateFormat fmt = new SimpleDateFormat("yyyy年MM月");
        // The zone is fixed at UTC+8 whatever the device zone is, so an instant at 20:00 UTC on a
        // month's last day formats as the following month.
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return fmt.format(date);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    // 向服务器发送请求查询收支记录列表 返回一个json
    public void ajaxLoadList() {
        // The member id is a path segment and pageNo a query parameter; the string then goes
        // through UrlBuilder.appendAppParams before use.
        StringBuilder sb = new StringBuilder();
        sb.append("https://api.mimaku.cn/apiv3/app/a2i/fc/tw/consume/record/list/").append(memberId);
        sb.append("?pageNo=").append(pageNo);
        String URL = UrlBuilder.appendAppParams(sb.toString());
        Log.e(getClass().getSimpleName(), "ajaxLoadList: " + URL);
        // Nothing else is done with this instance; the reply is handled only in the two callbacks
        // below.
        new AuthRequest(this, Request.Method.GET, URL, "tw", true) {

            @Override
            public void onSuccess(String response) {
                Log.e(getClass().getSimpleName(), "onMySuccess: " + response);

                try {
                    // The first-load spinner and status text are hidden as soon as any success
                    // callback runs, before the body is checked.
                    getProgressBar().setVisibility(View.GONE);
                    getStatusText().setVisibility(View.GONE);
                    ObjectMapper mapper = new ObjectMapper();
                    // Extra fields in the server JSON are ignored instead of failing the mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    // Page 1 replaces both lists, so a reload does not append to old data; later
                    // pages append.
                    if (pageNo == 1) {
                        items.clear();
                        monthTotals.clear();
                    }
                    // Any JSON or mapping failure below is logged and ends the load; records added before the
                    // failing element stay in the lists.
                    if ("0".equals(object.getString("code"))) {
                        // Only a reply with code "0" clears the flag here; other codes reach
                        // onError, which clears it too.
                        setLoading(false);
                        object = object.getJSONObject("data");
                        JSONArray array = object.getJSONArray("ymTotal");
                        JSONArray list = object.getJSONArray("list");
                        list.length();
                        // 添加汇总数据
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            UserInCome item = mapper.readValue(jsonObject.toString(), UserInCome.class);
                            // A summary is skipped when the list already contains an equal one, so
                            // refetching a page does not add the same entry twice by that test.
                            if (monthTotals.contains(item)) {
                                continue;
                            }
                            monthTotals.add(item);
                        }

                        // 添加明细数据
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonObject = list.getJSONObject(i);
                                UserInCome item = mapper.readValue(jsonObject.toString(), UserInCome.class);
                                // The same contains check keeps repeated records out when a page
                                // is fetched again after a rollback.
                                if (items.contains(item)) {
                                    continue;
                                }
                                items.add(item);
                            }

                            getFooterMoreText().setVisibility(View.GONE);
                            getFooterProgress().setVisibility(View.GONE);
                            getAdapter().notifyDataSetChanged();
                        } else if (pageNo == 1 && list.length() == 0) {
                            getFooterMoreText().setVisibility(View.VISIBLE);
                            getFooterMoreText().setText(TeacherTWInOutListActivity.this.getString(R.string.no_data));
                            getFooterProgress().setVisibility(View.GONE);
                            getAdapter().notifyDataSetChanged();
                        } else {
                            setNoMoreData(true);
                            getFooterMoreText().setVisibility(View.VISIBLE);
                            getFooterProgress().setVisibility(View.GONE);
                            getFooterMoreText().setText(TeacherTWInOutListActivity.this.getString(R.string.message_board_no_more_data));
                            getAdapter().notifyDataSetChanged();
                            return;
                        }
                    } else {
                        // The toast comes first: a reply without "message" throws here, before
                        // the rollback, so the catch rolls the page back only once.
                        ToastUtil.showCenterToast(TeacherTWInOutListActivity.this.context, object.getString("message"));
                        // onError never reads its argument, so passing null just reuses its
                        // rollback.
                        onError(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or mapping failure gets the same rollback as a network error.
                    onError(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Clearing the flag lets the next idle scroll retry.
                setLoading(false);

                // For example, a scroll moves pageNo from 2 to 3; a failure puts it back to 2, so
                // the next scroll requests page 3 again. A failed first load leaves pageNo at 1.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                getProgressBar().setVisibility(View.GONE);
                // The footer text is left as it was, for example still showing the loading
                // message.
                getFooterProgress().setVisibility(View.GONE);
            }
        };
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_FLING: 表示的就是“手指快速滑动后松开，listView由于惯性继续滑动的状态”。
                // SCROLL_STATE_TOUCH_SCROLL: 表示的是“手指触摸着listView的状态”。
                // SCROLL_STATE_IDLE: 表明此时listView不再滚动
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this means the footer is in view and
                    // there are at least 11 rows; with 8 records plus the footer the last position
                    // is 8, below 10, so a short first page never triggers paging.
                    if (view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!isLoading() && !isNoMoreData()) {
                            // pageNo is raised before the request; onError lowers it again if the
                            // request fails.
                            pageNo = pageNo + 1;
                            setLoading(true);
                            getFooterMoreText().setText(getString(R.string.jmui_loading));
                            getFooterProgress().setVisibility(View.VISIBLE);
                            ajaxLoadList();
                            return;
                        }
                    }
                }
                return;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Must run after setContentView and after context and inflater are set, since the adapter
     * takes context and the footer is inflated with inflater.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.xinpiao_lv);
        loadingProgress = (ProgressBar) findViewById(R.id.xinpiao_progressBar);
        statusText = (TextView) findViewById(R.id.xinpiao_tv);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        titleText.setText(getString(R.string.teacher_withdraw_inout));
        loadingProgress.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.address_book_loading_pleas_wait));

        // The adapter gets the items list itself, not a copy, so later additions need only
        // notifyDataSetChanged.
        adapter = new ItemAdapter(context, items);
        listView.setAdapter(adapter);
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        // Adding the footer makes the list's count one more than the number of records, which the
        // scroll check above relies on.
        listView.addFooterView(footerView);
    }

    /**
     * A non-static inner class, so getView can read the activity's monthTotals and call
     * getResources.
     */
    public class ItemAdapter extends BaseAdapter {

        public Context context;
        public java.util.List<UserInCome> items;

        public class ViewHolder {
            public TextView groupName, fromUserName, cost, income, itemName, createdAt, amount;
            public RelativeLayout headerLayout;
        }


        public ItemAdapter(Context context, List<UserInCome> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserInCome getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are looked up
            // once and kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_month_list_item, null);
                holder = new ViewHolder();
                holder.itemName = (TextView) convertView.findViewById(R.id.source);
                holder.createdAt = (TextView) convertView.findViewById(R.id.time);
                holder.groupName = (TextView) convertView.findViewById(R.id.alpha);
                holder.amount = (TextView) convertView.findViewById(R.id.number);
                holder.income = (TextView) convertView.findViewById(R.id.income);
                holder.cost = (TextView) convertView.findViewById(R.id.output);
                holder.fromUserName = (TextView) convertView.findViewById(R.id.name);
                holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserInCome item = items.get(position);
            // A group header shows on the first row and wherever the group name differs from the
            // row above; with groups A, A, B, headers show on rows 0 and 2. Group names must be
            // non-null, since equals is called on the previous row's name.
            if (position == 0) {
                holder.groupName.setText(item.getGroupName());
                holder.headerLayout.setVisibility(View.VISIBLE);
            } else {
                UserInCome lastItem = items.get(position - 1);
                if (lastItem.getGroupName().equals(item.getGroupName())) {
                    holder.headerLayout.setVisibility(View.GONE);
                } else {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.groupName.setText(item.getGroupName());
                }
            }
            // Every summary is scanned with no break, so if several share a year-month, the last
            // match sets the text.
            for (int i = 0; i < monthTotals.size(); i++) {
                if (item.getYm().equals(monthTotals.get(i).getYm())) {
                    holder.income.setText("新台幣" + monthTotals.get(i).getIncome());
                    holder.cost.setText("新台幣" + monthTotals.get(i).getCost());
                }
            }
            // A non-empty level name is added in parentheses, so item "X" with level "Y" reads
            // "X(Y)".
            if (item.getLevelName() != null && !item.getLevelName().equals("")) {
                holder.itemName.setText(item.getItemName() + "(" + item.getLevelName() + ")");
            } else {
                holder.itemName.setText(String.valueOf(item.getItemName()));
            }
            holder.fromUserName.setText(item.getFromUserName());
            holder.createdAt.setText(item.getCreatedAt());
            // "addition" gets a plus sign and red text, "subtract" a minus sign and dark grey; any
            // other value sets neither text nor color.
            if ("addition".equals(item.getRecordCalc())) {
                holder.amount.setText(String.valueOf("+ 新台幣" + item.getAmount()));
                holder.amount.setTextColor(getResources().getColor(R.color.red));
            } else if ("subtract".equals(item.getRecordCalc())) {
                holder.amount.setText(String.valueOf("- 新台幣" + item.getAmount()));
                holder.amount.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }
    }


    /**
     * Called last in onCreate, after the first request is started, so the footer stays hidden
     * until the first reply arrives on the main thread.
     */
    public final void hideFooterViews() {
        getFooterProgress().setVisibility(View.GONE);
        getFooterMoreText().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiandao_list_activity);
        // The member id is read once here and used as a path segment in every list request.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        context = this;
        // Order matters: views and adapter must exist before listeners are bound and before the
        // first reply tries to update them.
        initView();
        bindEvents();
        ajaxLoadList();
        hideFooterViews();
    }
}
