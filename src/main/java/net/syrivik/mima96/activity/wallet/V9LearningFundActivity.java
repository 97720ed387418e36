/*
 * Shows the signed-in member's learning-fund balance and a list of monthly income rows, loading 10
 * rows per request as the user scrolls. onCreate builds the views and sends the first request. The
 * scroll listener raises pageNo and calls getList again when the list footer is reached. The
 * response handlers append rows to incomeList, which IncomeAdapter reads directly, and then
 * refresh the adapter. The fields pageNo, isLoading and noMoreData are shared between the scroll
 * listener and the handlers, and they keep at most one page request running at a time.
 */
package net.syrivik.mima96.activity.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9LearningFundActivity extends Activity {


    public ImageButton backButton;

    public TextView useMoneyView, useInfoView;

    public LinearLayout contentLayout, footerView;

    public ListView listView;

    public ProgressBar loadingBar, footerProgress;

    public TextView footerMoreText;

    public Context context;

    public LayoutInflater layoutInflater;

    /**
     * pageNo counts from 1 and goes into the query string. memberId is read once in onCreate and
     * then stays fixed for this screen.
     */
    public int pageNo = 1, memberId;

    /**
     * isLoading is set by the scroll listener and cleared when a response or failure is handled,
     * so a second scroll can't start an overlapping request. Once noMoreData is true, every later
     * scroll load on this screen is blocked.
     */
    public boolean isLoading, noMoreData;

    public View dialogView;

    public AlertDialog dialog;

    public IncomeAdapter adapter;

    /**
     * The adapter is given this same list object, so rows added here appear after
     * notifyDataSetChanged without passing the adapter a new list.
     */
    public List<UserInCome> incomeList = new ArrayList<UserInCome>();

    public UserConsume userConsume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_learning_fund);
        StatusBarHelper.setStatusBar(this,true);
        // memberId must be set before getList runs, because it is part of the request path.
        memberId = CrashApplication.getInstance().getMemberId();

        layoutInflater = getLayoutInflater();
        context = this;
        // initView must run before bindEvents and getList, which use the views and the adapter
        // that it creates.
        initView();
        bindEvents();
        getList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This call is paired with the one in onStop, so the analytics session follows the time
        // this screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);

        useMoneyView = (TextView) findViewById(R.id.use_money);
        useInfoView = (TextView) findViewById(R.id.use_info);

        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The content stays hidden and the spinner keeps showing until a code-0 response makes the
        // content visible.
        contentLayout.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.VISIBLE);

        adapter = new IncomeAdapter(context, incomeList);
        listView.setAdapter(adapter);

        // 下拉加载布局
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        // The footer becomes the last list row and is counted by getCount, which the end-of-list
        // check in the scroll listener relies on.
        listView.addFooterView(footerView);

        footerMoreText.setVisibility(View.GONE);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        useInfoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String intro = getString(R.string.learning_fund_intro);
                dialogs(1, intro);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer is the last row, so this is true when a full page was scrolled to its end.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading && !noMoreData) {
                    // For example, 10 rows plus the footer give a count of 11; stopping at the end
                    // makes the last visible position 10, which passes both checks, so page 2 is
                    // requested. With only 7 rows the last position is 7, which is below 10, so no
                    // load is tried.
                    isLoading = true;
                    ++pageNo;
                    footerProgress.setVisibility(View.VISIBLE);
                    getList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }


    public void dialogs(int tag, String data) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        final TextView cancel = (TextView) dialogView.findViewById(R.id.direction);
        TextView sure = (TextView) dialogView.findViewById(R.id.know);

        //初始化
        title.setText(getString(R.string.learning_fund_title));
        sure.setVisibility(View.VISIBLE);
        intro.setText(data);
        intro.setTextSize(14);
        cancel.setVisibility(View.GONE);


        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        // setContentView comes after show, so the custom view replaces the content the dialog sets
        // up when it is first shown.
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Requests page pageNo with a page size of 10 for memberId, with the app parameters from
     * UrlBuilder appended. The callbacks below, not the caller, reset isLoading, the footer and
     * the spinner.
     */
    public void getList() {
        String url = "https://api.example/apiv3/app/a2i/fc/user/fund/index/" + memberId + "?" +
                "pageNo=" + pageNo +
                "&pageSize=10";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "learnmoney_index", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure steps pageNo back and clears isLoading, so the next scroll to
                // the end asks for the same page again.
                endFailedLoad();
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                loadingBar.setVisibility(View.GONE);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jso = new JSONObject(result);
                    // The list is cleared for page 1 before the code is checked, so a first-page
                    // response with a nonzero code leaves the list empty.
                    if (pageNo == 1) {
                        incomeList.clear();
                    }
                    if (jso.getInt("code") == 0) {
                        isLoading = false;
                        JSONObject data = jso.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        // The balance is rewritten from every page's response, so it shows the
                        // value from the latest response.
                        useMoneyView.setText("¥" + wallet.getString("remainAmount"));
                        JSONArray arr = data.getJSONArray("list");

                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                UserInCome income = objectMapper.readValue(obj.toString(), UserInCome.class);
                                // contains compares with UserInCome's equals, so a row equal to
                                // one already loaded, such as one repeated on two pages, is added
                                // only once.
                                if (!incomeList.contains(income)) {
                                    incomeList.add(income);
                                }
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The pageNo test is what separates the cases here, since arr.length()
                            // is 0 throughout this branch. An empty first page shows the no-data
                            // text but leaves noMoreData false. An empty later page sets
                            // noMoreData and shows the no-more-data text.
                            if (pageNo == 1 && arr.length() == 0) {
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerMoreText.setText(getString(R.string.no_data));
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                noMoreData = true;
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The content is made visible on any code-0 response, including an empty
                        // first page.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A nonzero code shows the server's message, and endFailedLoad undoes the
                        // page step and clears isLoading.
                        ToastUtil.showCenterToast(context, jso.getString("message"));
                        endFailedLoad();
                    }
                } catch (Exception e) {
                    // A parse failure in the JSON or in Jackson is handled like a failed load, so
                    // pageNo steps back for a retry. Rows parsed before the failing one stay in
                    // incomeList.
                    e.printStackTrace();
                    endFailedLoad();
                    adapter.notifyDataSetChanged();
                    ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * Ends a failed page request. A failed later page steps pageNo back so the same page is asked
     * for again. Page 1 never goes below 1.
     */
    private void endFailedLoad() {
        isLoading = false;
        if (pageNo > 1) {
            // For example, a scroll raised pageNo from 2 to 3; a failure brings it back to 2, and
            // the next scroll load raises it to 3 again.
            --pageNo;
        }
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Formats the date as year and month at a fixed +08:00 offset, whatever the device time zone
     * is.
     */
    public static String getDateToString(Date dateLoong) {
        final String formatString = "yyyy-MM";// 自定义格式
        DateFormat df = new SimpleDateFormat(formatString);
        // For example, 20:00 UTC on the last day of a month is 04:00 of the next day at +08:00, so
        // it formats as the next month.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return df.format(dateLoong);
    }

    /**
     * Binds incomeList rows to item views and shows a group header above the first row of each run
     * of equal group names. It reads the shared list at each call, so its count and rows always
     * match incomeList.
     */
    public class IncomeAdapter extends BaseAdapter {

        public Context context;

        public List<UserInCome> incomes;

        public IncomeAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id identifies a row only until the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Each inflated view keeps its ViewHolder as its tag, so recycled views skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_income_item, null);
                vh = new ViewHolder();
                vh.costText = (TextView) convertView.findViewById(R.id.total);
                vh.monthText = (TextView) convertView.findViewById(R.id.time);
                vh.incomeText = (TextView) convertView.findViewById(R.id.income);
                vh.groupName = (TextView) convertView.findViewById(R.id.alpha);
                vh.detailImage = (ImageView) convertView.findViewById(R.id.detail_img);
                vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final UserInCome income = incomes.get(position);
            // For example, the group names A, A, B give headers on rows 0 and 2 only. Every branch
            // sets the visibility, because a recycled view keeps whatever visibility it had last.
            if (position == 0) {
                vh.groupName.setText(income.getGroup_name());
                vh.groupName.setVisibility(View.VISIBLE);
            } else {
                if (incomes.get(position - 1).getGroup_name().equals(income.getGroup_name())) {
                    vh.groupName.setVisibility(View.GONE);
                } else {
                    vh.groupName.setVisibility(View.VISIBLE);
                    vh.groupName.setText(income.getGroup_name());
                }
            }

            vh.monthText.setText(income.getYm_name());
            vh.costText.setText(String.valueOf(income.getCost()));
            vh.incomeText.setText(String.valueOf(income.getIncome()));

            // The listener is set again on every bind, so a recycled row opens the month of the
            // row it now shows.
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IncomeAdapter.this.context, V9LearningFundListActivity.class);
                    // The row displays getYm_name, but the next screen receives getYm under the
                    // key "month".
                    intent.putExtra("month", income.getYm());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView monthText, costText, incomeText, groupName;
            public RelativeLayout itemLayout;
            public ImageView detailImage;
        }

    }

}
