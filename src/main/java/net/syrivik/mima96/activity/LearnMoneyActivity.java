/*
 * Shows the member's learning-fund screen: the wallet balance, a paged list of monthly income and
 * cost rows, and an info dialog. onCreate reads the member id, then builds the views and the
 * footer, binds the listeners and requests page 1. Each scroll to the list's end asks for the next
 * page. The shared incomes list is cleared on page 1 and appended to on later pages, and the
 * adapter renders straight from it. The flags loading and noMoreData, together with pageNo, keep a
 * second request from starting while one is in flight and stop paging once an empty later page
 * arrives.
 */
package net.syrivik.mima96.activity;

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
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收入、支出界面
 */
public class LearnMoneyActivity extends Activity {
    public IncomeAdapter adapter;

    public Context context;
    public AlertDialog dialog;
    public View view;
    public LayoutInflater inflater;

    public int memberId;

    /**
     * One-based page index sent to the server. It is incremented before a scroll load and rolled
     * back by endFailedLoad when that load fails.
     */
    public int pageNo = 1;

    public boolean loading;
    public boolean noMoreData;

    /**
     * The same list instance is handed to IncomeAdapter, so it must be mutated in place and never
     * reassigned, or the adapter stops seeing updates.
     */
    public List<UserInCome> incomes = new ArrayList<UserInCome>();
    public LinearLayout footerView;
    public TextView emptyText;
    public ProgressBar footerProgress;
    public ProgressBar loadingProgress;

    public ListView listView;
    public TextView useMoneyText;

    public TextView useInfoText;
    public ImageButton backButton;
    public TextView inputMoneyText;
    public TextView outputMoneyText;
    public UserConsume userConsume;

    public LinearLayout noDataLayout;

    /**
     * Formats only year and month, in a fixed UTC+8 zone regardless of device settings, so an
     * instant near a month boundary in UTC can land in the next month here.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_money_activity);
        // inflater and context are assigned before initView because it inflates the footer and
        // builds the adapter from them; bindEvents needs the views initView looks up.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = getLayoutInflater();
        context = this;
        initView();
        bindEvents();
        getList();
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        useInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getString(R.string.learning_fund_intro);
                // The type argument is ignored by dialogs; only content varies.
                dialogs(1, content);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer is the last row, so this is true when a full page was scrolled to its end.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMoreData) {
                    loading = true;
                    // pageNo is raised before getList so the URL carries the next page.
                    pageNo++;
                    footerProgress.setVisibility(View.VISIBLE);
                    getList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void dialogs(int type, String content) {
        // Each call replaces the view and dialog fields; the know button dismisses whatever dialog
        // is stored there at click time.
        view = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView intro = (TextView) view.findViewById(R.id.intro);
        TextView direction = (TextView) view.findViewById(R.id.direction);
        TextView know = (TextView) view.findViewById(R.id.know);

        title.setText(getString(R.string.learning_fund_title));
        know.setVisibility(View.VISIBLE);

        intro.setText(content);
        intro.setTextSize(14);
        direction.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The content view is set only after show(), replacing the builder's default dialog body
        // with the inflated layout.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(view);
    }

    public void getList() {
        // Asks for ten rows of the current pageNo for the application's uid, with the common app
        // parameters appended by UrlBuilder.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/fund/index/"
                + CrashApplication.getInstance().getUid() + "?pageNo=" + pageNo + "&pageSize=10");
        Log.i("url=", url);
        AuthRequest getListRequest = new AuthRequest(context, Request.Method.GET, url, "learnmoney_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                endFailedLoad();
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                // The first-load spinner is hidden on any response, whatever its code.
                loadingProgress.setVisibility(View.GONE);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Extra server fields in each list row are ignored instead of failing the
                    // whole page.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject responseObj = new JSONObject(response);
                    // The list is cleared for page 1 before the code is checked, so a fresh first
                    // page never appends to stale rows.
                    if (pageNo == 1)
                        incomes.clear();
                    if (responseObj.getInt("code") == 0) {
                        loading = false;
                        JSONObject obj = responseObj.getJSONObject("data");

                        JSONObject xueJiObj = obj.getJSONObject("wallet");

                        // The balance shown is the wallet's remainAmount string with a yen sign in
                        // front, refreshed on every successful page.
                        useMoneyText.setText("¥" + xueJiObj.getString("remainAmount"));

                        JSONArray jsonArray = obj.getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                UserInCome income = mapper.readValue(jsonObject.toString(), UserInCome.class);
                                // contains relies on UserInCome.equals to skip a row already
                                // present, for example when the same page is fetched twice.
                                if (!incomes.contains(income))
                                    incomes.add(income);
                            }
                            emptyText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else if (pageNo == 1 && jsonArray.length() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(getString(R.string.no_data));
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        } else {
                            // An empty later page ends paging. With 25 rows, pages 1 to 3 return
                            // 10, 10 and 5 rows. Page 3 is non-empty, so one more scroll requests
                            // page 4, which comes back empty and sets this flag.
                            noMoreData = true;
                            emptyText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            emptyText.setText(getString(R.string.message_board_no_more_data));
                            adapter.notifyDataSetChanged();
                        }
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A non-zero code shows the server's message and undoes the page
                        // increment.
                        ToastUtil.showCenterToast(context, responseObj.getString("message"));
                        endFailedLoad();
                    }
                } catch (Exception e) {
                    // Any JSON or mapping error lands here. It rolls back the page and redraws the
                    // list so the rows already parsed for this page are shown.
                    e.printStackTrace();
                    endFailedLoad();
                    adapter.notifyDataSetChanged();
                    ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * Ends a load that failed: clears the loading flag and rolls back the page counter so the
     * next load asks for the same page again; page 1 is never decremented below 1.
     */
    private void endFailedLoad() {
        loading = false;
        if (pageNo > 1)
            pageNo--;
        footerProgress.setVisibility(View.GONE);
    }

    public void initView() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);

        useMoneyText = (TextView) this.findViewById(R.id.use_money);
        useInfoText = (TextView) this.findViewById(R.id.use_info);
        inputMoneyText = (TextView) this.findViewById(R.id.input_money);
        outputMoneyText = (TextView) this.findViewById(R.id.output_money);

        noDataLayout = (LinearLayout) this.findViewById(R.id.linearLayout);
        // Kept hidden until the first successful response makes it visible.
        noDataLayout.setVisibility(View.GONE);

        listView = (ListView) this.findViewById(R.id.listView);
        loadingProgress = (ProgressBar) this.findViewById(R.id.progressBar);
        loadingProgress.setVisibility(View.VISIBLE);

        // The adapter gets the activity's own incomes list, not a copy.
        adapter = new IncomeAdapter(context, incomes);
        listView.setAdapter(adapter);

        // The footer holds both the paging spinner and the status text, such as no data or no more
        // data. Being the last row, it also gives the scroll check a position to compare against.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        emptyText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
        emptyText.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart here and onStop in onStop are paired per activity start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    public class IncomeAdapter extends BaseAdapter {
        public List<UserInCome> incomes;
        public Context context;

        public IncomeAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        @Override
        public UserInCome getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the rows carry no id of their own here.
            return position;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder stored in the tag, so every field must be
            // set on each call, including header visibility in both branches.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_income_item, null);
                holder = new ViewHolder();
                holder.costText = (TextView) convertView.findViewById(R.id.total);
                holder.ymText = (TextView) convertView.findViewById(R.id.time);
                holder.incomeText = (TextView) convertView.findViewById(R.id.income);
                holder.groupNameText = (TextView) convertView.findViewById(R.id.alpha);
                holder.detailImage = (ImageView) convertView.findViewById(R.id.detail_img);
                holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final UserInCome income = incomes.get(position);
            // A group header is shown on the first row and wherever the group name differs from
            // the previous row. Groups A, A, B show headers at positions 0 and 2.
            if (position == 0) {
                holder.groupNameText.setText(income.getGroup_name());
                holder.groupNameText.setVisibility(View.VISIBLE);
            } else {
                UserInCome i = incomes.get(position - 1);
                // The previous row's group name is the receiver of equals, so its value must be
                // non-null.
                boolean isSameGroup = i.getGroup_name().equals(income.getGroup_name());
                if (isSameGroup)
                    holder.groupNameText.setVisibility(View.GONE);
                else {
                    holder.groupNameText.setVisibility(View.VISIBLE);
                    holder.groupNameText.setText(income.getGroup_name());
                }
            }
            holder.ymText.setText(income.getYm_name());
            holder.costText.setText(String.valueOf(income.getCost()));
            holder.incomeText.setText(String.valueOf(income.getIncome()));

            // A fresh listener is set on every bind so a recycled row opens the month of the row
            // it now shows, passed as the month extra.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(IncomeAdapter.this.context, LearnMoneyInOutListActivity.class);
                    intent.putExtra("month", income.getYm());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView costText;
            public TextView ymText;
            public TextView incomeText;
            public TextView groupNameText;
            public ImageView detailImage;
            public RelativeLayout itemLayout;
        }
    }
}
