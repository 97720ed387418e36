/*
 * Shows one month's income report: a pie chart and legend of recommendation counts by phase, a
 * list of income per phase with its share of the total, and a line chart of achievement by month.
 * onCreate fills the colour palette, binds the views through initViews and then calls
 * getReportData, which requests the report for the current year and month. The response listener
 * stores the JSON in reportData and incomeList, which drawReversePie, ReportAdapter and the legend
 * rows then read. The filter dialog changes year and month and requests the report again. The two
 * totals open ReconciliationListActivity for the chosen period.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.formatter.PercentFormatter;

import app.util.UrlBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import app.common.ResultInfo;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReconciliationMonthTableActivity extends Activity implements View.OnClickListener {
    public ImageButton backButton;
    /**
     * Starts as an empty array so that ReportAdapter reports zero rows until the first response
     * replaces it.
     */
    public JSONArray incomeList = new JSONArray();
    public TextView yearMonthText;
    public ImageView filterButton;
    public ReportAdapter adapter;
    public TextView titleView;
    /**
     * Palette shared by the pie slices and the legend swatches; legend row i takes colour i, so
     * slice and swatch colours line up by index.
     */
    public ArrayList<Integer> colors = new ArrayList<>();
    public LinearLayout reversePieLayout, individualityLayout;
    public PieChart reversePieChart;
    public View recommendItemView;
    public RelativeLayout recommendLayout;
    /**
     * The "data" object of the last response, read by drawReversePie and by each list row for
     * income_total.
     */
    public JSONObject reportData;
    public TextView recommendText, allText;
    public ReconciliationMonthTableActivity hostActivity;
    public View dialogView;
    public AlertDialog alertDialog;
    public ListView listView;
    public LayoutInflater inflater;
    public List<ResultInfo> years = new ArrayList<>();
    public List<ResultInfo> months = new ArrayList<>();

    public Calendar calendar = Calendar.getInstance();
    /**
     * Year and month start at the current date when the activity is created; month is 1 to 12
     * because Calendar.MONTH counts from zero.
     */
    public int year = calendar.get(Calendar.YEAR);
    public int month = calendar.get(Calendar.MONTH) + 1;

    /**
     * The last wheel selections; they stay null until a wheel reports a selection and persist
     * across later dialogs.
     */
    public ResultInfo selectedYear = null;
    public ResultInfo selectedMonth = null;
    /**
     * Number of decimal places div keeps before rounding.
     */
    public int divideScale = 10;
    public LineChart lineChart;

    /**
     * Binds the views, attaches this activity as click listener and builds the year and month
     * lists the filter dialog shows.
     */
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.pay_back_btn);
        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        yearMonthText = (TextView) findViewById(R.id.y_m_tv);
        recommendText = findViewById(R.id.recommend_tv);
        allText = findViewById(R.id.all_tv);
        filterButton = (ImageView) findViewById(R.id.go_filter_btn);
        recommendLayout = findViewById(R.id.rl_recommend);
        reversePieLayout = findViewById(R.id.underling_reverse_pie);
        individualityLayout = findViewById(R.id.individuality_ll);
        reversePieChart = findViewById(R.id.underling_pie_reverse);
        listView = findViewById(R.id.listView);
        adapter = new ReportAdapter();
        listView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        recommendText.setOnClickListener(this);
        allText.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        lineChart = findViewById(R.id.line_chart);
        lineChart.setOnClickListener(this);
        //填充数据
        List<Entry> yVals = new ArrayList<Entry>();
        for (int i = 1; i < 13; i++) {
            yVals.add(new Entry(i, 0.0f));
        }
        LineDataSet set1 = new LineDataSet(yVals, "月份");
        LineData data = new LineData(set1);
        setupLineChart(lineChart, data, Color.rgb(255, 255, 255));
        // One entry per year from 2010 to the current year inclusive, so a year's index in the
        // list is year minus 2010, which dialog relies on.
        for (int i = 2010; i < year+1; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i;
            } else {
                info.message = "" + i;
            }
            info.count = 0;
            years.add(info);
        }
        // Month entries carry code 1 to 12 and a two-digit label, such as code 3 with label "03".
        for (int i = 1; i < 13; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i;
            } else {
                info.message = "" + i;
            }
            info.count = 0;
            months.add(info);
        }
    }

    /**
     * Applies fixed styling to a line chart, sets its data and starts a 500 ms vertical animation;
     * used once for the placeholder chart.
     */
    public final void setupLineChart(LineChart chart, LineData lineData, int color) {
        // 是否绘制边线
        chart.setDrawBorders(false);
        // 是否显示表格颜色
        chart.setDrawGridBackground(false);
        // 表格背景颜色
        chart.setGridBackgroundColor(Color.WHITE);
        // 是否允许触摸
        chart.setTouchEnabled(true);
        // 不显示描述
        chart.getDescription().setEnabled(false);
        // 设置是否可以通过手势滑动
        chart.setDragEnabled(true);
        // 设置是否可以通过手势缩放
        chart.setScaleEnabled(false);
        // 设置缩放
        chart.setPinchZoom(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setAvoidFirstLastClipping(true);
        // Eleven labels across the twelve monthly points, with first and last labels kept from
        // being clipped at the edges.
        xAxis.setLabelCount(11);
        //设置x轴在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 隐藏右侧
        chart.getAxisRight().setEnabled(false);
        // The left axis never goes below zero, so months with no achievement sit on the baseline.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.setBackgroundColor(color);
        // 为线条设置数据集
        chart.setData(lineData);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(6f);
        legend.setTextColor(Color.BLACK);
        chart.animateY(500);
        //执行生成
        chart.invalidate();
    }

    /**
     * 创建弹出框
     */
    public void dialog() {
        //自定义布局加载
        dialogView = (LayoutInflater.from(hostActivity)).inflate(R.layout.recommend_dialog, null);
        //取消、删除按键
        TextView deleteText = dialogView.findViewById(R.id.delete);
        // The view with id delete is the confirm action here: it applies the wheel selections and
        // reloads.
        TextView cancelText = dialogView.findViewById(R.id.cancel);
        WheelView lvYear = dialogView.findViewById(R.id.lv_year);
        WheelView lvMonth = dialogView.findViewById(R.id.lv_month);
        // 设置前后多少个显示,设置数据，初始滚动位置
        lvYear.setOffset(1);
        lvYear.setItems(years);
        // Starts each wheel on the shown period: year 2024 becomes index 14 in a list starting at
        // 2010, and month 5 becomes index 4.
        lvYear.setSeletion(year - 2010);
        lvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: " + item.message);
                selectedYear = item;
            }
        });
        lvMonth.setOffset(1);
        lvMonth.setItems(months);
        lvMonth.setSeletion(month - 1);
        lvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                selectedMonth = item;
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A wheel the user never moved leaves selectedYear or selectedMonth null, so that
                // part of the period stays as it was.
                if (selectedYear != null) {
                    year = selectedYear.code;
                }
                if (selectedMonth != null) {
                    month = selectedMonth.code;
                }
                // year and month change here before the response arrives, so the list screens
                // opened from onClick already use the new period.
                getReportData();
                alertDialog.dismiss();

            }
        });
        // The dialog is shown before setContentView, and the custom layout is set on the shown
        // dialog's window.
        alertDialog = new AlertDialog.Builder(hostActivity,R.style.home_dialog).create();
        alertDialog.show();
        // 设置自定义布局
        alertDialog.setContentView(dialogView);
    }

    /**
     * 根据手机分辨率从dp的单位 转成为px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Divides through BigDecimal built from each value's decimal string, keeping divideScale
     * places with half-up rounding; 250.0 / 1000.0 gives 0.25. A zero divisor throws
     * ArithmeticException.
     */
    public Double div(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return (b1.divide(b2, divideScale, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    /**
     * Caches a list row's child views in its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView nameText;
        public TextView moneyText;
        public TextView percentText;
        public ProgressBar progressBar;
    }

    public void getReportData() {
        // year and month are placed in the request path. The heading is updated when the
        // response is loaded, so it matches the period whose data is shown.
        String url = UrlBuilder.buildSignedUrl("https://api.service.example/ftzs/v1/elder/month_chart/data/" + CrashApplication.getInstance().getUid() + "/" + year + "/" + month, false);
        final int requestYear = year;
        final int requestMonth = month;
        // The response is parsed before the result code is checked, so a body without "data" or
        // "income_list" lands in the catch block and nothing on screen changes.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("TAG", "onResponse: " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    reportData = jsonObject.getJSONObject("data");
                    incomeList = reportData.getJSONArray("income_list");
                    if (jsonObject.getInt("code") == 0) {
                        yearMonthText.setText(requestYear + "年" + requestMonth + "月业绩");
                        // The pie, list and list height are refreshed from the new reportData
                        // before the legend rows are rebuilt.
                        drawReversePie();
                        adapter.notifyDataSetChanged();
                        adjustListViewHeight(listView);
                        // Clears the previous legend rows so each response shows only its own
                        // phases.
                        reversePieLayout.removeAllViews();
                        recommendText.setText(reportData.getInt("recommend_total") + "人次>");
                        allText.setText("+¥" + reportData.getDouble("income_total") + ">");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        for (int i = 0; i < reportData.getJSONArray("recommend_list").length(); i++) {
                            recommendItemView = LayoutInflater.from(hostActivity).inflate(R.layout.job_right_titile, individualityLayout, false);
                            AssociateJobActivity.RowHolder holder = new AssociateJobActivity.RowHolder();
                            holder.titleText = (TextView) recommendItemView.findViewById(R.id.title);
                            holder.colorView = recommendItemView.findViewById(R.id.view);
                            recommendItemView.setTag(holder);
                            holder.colorView.setBackgroundColor(colors.get(i));
                            // Each legend row reads like the phase name followed by its count and
                            // "人次".
                            holder.titleText.setText(reportData.getJSONArray("recommend_list").getJSONObject(i).getString("phase_name") + reportData.getJSONArray("recommend_list").getJSONObject(i).getInt("recommend_count") + "人次");
                            reversePieLayout.addView(recommendItemView, params);
                        }

                        List<Entry> yVals = new ArrayList<Entry>();

                        // Builds exactly twelve points, one per month; a month missing from
                        // "achievement" gets zero.
                        JSONArray jsonArray = reportData.getJSONArray("achievement");
                        for (int i = 1; i < 13; i++) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                if (i == jsonArray.getJSONObject(j).getInt("month")) {
                                    yVals.add(new Entry(i, jsonArray.getJSONObject(j).getInt("channel_achievement")));
                                    break;
                                }
                            }
                            // After month i the list should hold i points; if no match was added
                            // the size is still i-1, so a zero point fills the gap. For months 1
                            // and 3 present, month 2 gets (2, 0).
                            if (i > yVals.size()) {
                                yVals.add(new Entry(i, 0.0f));
                            }
                            Log.e("TAG", "onResponse: " + yVals.size());
                        }
                        Log.e("TAG", "onResponse: " + yVals.toString());

                        LineDataSet set1 = new LineDataSet(yVals, "月份");
                        LineData data = new LineData(set1);
                        lineChart.setData(data);
                        lineChart.animateY(500);
                        lineChart.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(hostActivity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        // 60 second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
        // same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        // The two totals open the same list screen with type 10 for recommendations or 9 for all
        // income, plus the period being shown.
        switch (view.getId()) {
            case R.id.pay_back_btn:
                finish();
                break;
            case R.id.go_filter_btn:
                dialog();
                break;
            case R.id.recommend_tv:
                Intent recommendIntent = new Intent(this, ReconciliationListActivity.class);
                recommendIntent.putExtra("type", 10);
                recommendIntent.putExtra("year", year);
                recommendIntent.putExtra("month", month);
                startActivity(recommendIntent);
                break;
            case R.id.all_tv:
                Intent allIntent = new Intent(this, ReconciliationListActivity.class);
                allIntent.putExtra("type", 9);
                allIntent.putExtra("year", year);
                allIntent.putExtra("month", month);
                startActivity(allIntent);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconciliation_month_activity);
        // Nine colours, filled before any request so the pie and legend can index into them.
        colors.add(Color.parseColor("#fed966"));
        colors.add(Color.parseColor("#bdd7ee"));
        colors.add(Color.parseColor("#b4c7e7"));
        colors.add(Color.parseColor("#d6bbe8"));
        colors.add(Color.parseColor("#c1eecf"));
        colors.add(Color.parseColor("#a6937c"));
        colors.add(Color.parseColor("#a5ce88"));
        colors.add(Color.parseColor("#f5ba92"));
        colors.add(Color.parseColor("#fb97a2"));
        // hostActivity serves as the Context for dialogs, toasts and inflation inside the
        // anonymous listeners.
        hostActivity = this;
        inflater = getLayoutInflater();
        // Views and the adapter must exist before the request, since the response listener writes
        // into them.
        initViews();
        getReportData();
    }

    @Override
    public void onStart() {
        // The Countly onStart and onStop calls are paired with the activity's visible lifetime to
        // measure time on screen.
        super.onStart();//统计时长
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Builds one pie slice per recommend_list entry, valued by recommend_count; a JSON error stops
     * the loop and the slices read so far are still drawn.
     */
    public final void drawReversePie() {
        Legend legend = reversePieChart.getLegend();
        legend.setEnabled(false);
        reversePieChart.getDescription().setEnabled(false);
        List<PieEntry> pieEntries = new ArrayList<>();
        try {
            for (int i = 0; i < reportData.getJSONArray("recommend_list").length(); i++) {
                pieEntries.add(new PieEntry(reportData.getJSONArray("recommend_list").getJSONObject(i).getInt("recommend_count"), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(1);
        dataSet.setSelectionShift(1f);
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueTextColor(Color.parseColor("#ffffff"));
        // Values are drawn with text size zero, so slices carry no visible labels even with
        // drawing on and a percent formatter set.
        data.setValueTextSize(0f);
        PercentFormatter mFormat = new PercentFormatter();
        data.setValueFormatter(mFormat);
        reversePieChart.setData(data);
        reversePieChart.setTouchEnabled(false);
        reversePieChart.highlightValues(null);
        reversePieChart.invalidate();
    }

    /**
     * Serves the rows of incomeList; reportData must already hold income_total, which each row
     * divides by.
     */
    public class ReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return incomeList.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null when the position has no JSON object.
                return incomeList.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.recommend_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.title_tv);
                holder.moneyText = (TextView) convertView.findViewById(R.id.item_money);
                holder.percentText = (TextView) convertView.findViewById(R.id.baifebi_tv);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progesss1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.nameText.setText(incomeList.getJSONObject(position).getString("phase_name"));
                holder.moneyText.setText("¥"+incomeList.getJSONObject(position).getString("income"));
                double total = reportData.getDouble("income_total");
                double sum = incomeList.getJSONObject(position).getDouble("income");

                // Share of the total as a whole percent, truncated: income 333 of 1000 gives
                // 0.333, so 33. A missing field or zero total ends in the catch and the bar and
                // percent are left as the row already showed them.
                int b = (int) (div(sum, total) * 100);

                holder.progressBar.setProgress(b);
                holder.percentText.setText(b+"%");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Colours characters start to end of the string; a bad colour or range is caught and the
         * string comes back uncoloured.
         */
        public final SpannableString buildColorSpan(String string, String color, int start, int end) {
            SpannableString spannableString = new SpannableString(string);
            try {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spannableString;
        }
    }

    /**
     * Sets the list height to the sum of all rows, so the list shows every row in full inside a
     * scrolling parent instead of scrolling itself.
     */
    public final void adjustListViewHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Rows are measured at most as wide as the screen minus 40 dp, which is assumed to match
        // the list's width in the layout.
        int _Width = dm.widthPixels - dip2px(this, 40);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(_Width, View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A height spec of 0 is UNSPECIFIED, so each row reports its natural height.
            listItem.measure(widthSpec, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // One divider sits between each pair of rows: three rows of 100 px with 2 px dividers give
        // 304.
        totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = this.listView.getLayoutParams();
        params.height = totalHeight;
        this.listView.setLayoutParams(params);
    }
}
