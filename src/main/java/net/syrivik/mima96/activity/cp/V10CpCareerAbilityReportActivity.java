/*
 * Renders a career ability report. onCreate parses the JSON in the "result" extra into a list of
 * ability names and a list of UserAbility entries. It then shows the abilities in a grid and plots
 * the selected ones on a radar chart. Tapping a grid item flips its isSelected, refreshes the grid
 * and rebuilds the chart, so the chart follows the current selection. initView must run before
 * initData and bindEvents because both use the adapter and chart it sets up.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.addressbook.AbilityAdapter;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarEntry;

import util.StatusBarHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.ab.UserAbility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class V10CpCareerAbilityReportActivity extends Activity {

    public RadarChart radarChart;
    public Context context;
    public RecyclerView recyclerView;
    public List<UserAbility> userAbilities;
    public List<String> abilityNames;
    public ImageButton backButton;
    public AbilityAdapter adapter;
    /**
     * One fill and line colour per ability position, used by setChartData2.
     */
    public String[] colors={"#A067D1","#47D2A8","#DAE34C","#FF904F","#56BADF","#C34BAD","#68D146","#F06D5B","#5A86EC"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_career_ability_report);
        StatusBarHelper.setStatusBar(this, true);
        context=this;

        // Only a response whose code is 0 fills abilityNames and userAbilities; otherwise both
        // stay null and initView fails on userAbilities.size(), so callers must pass a successful
        // response.
        final String result = getIntent().getStringExtra("result");
        try {
            JSONObject resultJson = new JSONObject(result);
            final int code=resultJson.getInt("code");
            if(code==0){
                JSONObject data = resultJson.getJSONObject("data");
                ObjectMapper objectMapper = new ObjectMapper();
                // Ignoring unknown properties lets ability objects carry extra fields without
                // failing deserialisation.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                //abilityNames
                JSONArray abilityNamesArray = data.getJSONArray("abilityNames");
                abilityNames = new ArrayList<>();
                for(int i=0;i<abilityNamesArray.length();i++){
                    abilityNames.add(abilityNamesArray.getString(i));
                }
                //userAbilities
                userAbilities = new ArrayList<>();
                JSONArray array = data.getJSONArray("userAbilities");
                for(int i=0;i<array.length();i++){
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    // Each element is turned back into a JSON string so Jackson can map it onto
                    // UserAbility.
                    UserAbility nodes = objectMapper.readValue(jsonObject.toString(), UserAbility.class);
                    userAbilities.add(nodes);
                }
            }
        } catch (JSONException e) {
            // Every parse or mapping failure is rethrown unchecked, so a malformed report ends
            // onCreate with an exception rather than an empty screen.
            throw new RuntimeException(e);
        } catch (JsonMappingException e) {
            throw new RuntimeException(e);
        } catch (JsonParseException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        initView();
        initData();
        bindEvents();
    }

    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //item点击监听
        adapter.setClickListener(new AbilityAdapter.OnAbilityClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("tag.position", String.valueOf(position));
                int count=0;
                for(int i = 0; i< userAbilities.size(); i++){
                    if(userAbilities.get(position).getIsSelected()==true) count++;
                }
                Log.i("totalCount", String.valueOf(count));

                // Only the tapped item is flipped; the others keep their state, so several
                // abilities can be overlaid at once.
                for(int i = 0; i< userAbilities.size(); i++){
                    if(position == i){
                        UserAbility nodes = userAbilities.get(position);

                        nodes.setIsSelected(!nodes.getIsSelected());
                    }
                }

                // The grid refresh shows the new selection, and setupChart rebuilds every data set
                // from the updated list.
                adapter.notifyDataSetChanged();
                setupChart();
            }
        });
    }

    /**
     * Reapplies the full chart style on each call, then replaces the data through setChartData2.
     * The radial scale is fixed from 0 to 20 with labels hidden, so the chart keeps the same scale
     * whichever abilities are selected.
     */
    public final void setupChart() {
        //设置图例标签
        Legend legend = radarChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);//设置图例标签的位置
        legend.setXEntrySpace(0f);//两例之间的间距
        radarChart.getDescription().setEnabled(false);// Disable description text
        legend.setEnabled(false);
        radarChart.setTouchEnabled(false);// Disable touch
        //设置X轴上Value的显示样式
        List<String> valueXList = new ArrayList<>();
        // Copied into a separate list that the axis formatter uses to label each radial axis.
        for(int i=0;i<abilityNames.size();i++){
            valueXList.add(abilityNames.get(i));
        }
        //设置图例标签文本颜色
        legend.setTextColor(Color.parseColor("#333333"));
        //获取X轴
        XAxis xAxis = radarChart.getXAxis();
        //设置X轴文本的格式
        xAxis.setValueFormatter(new AxisLabelFormatter(valueXList));
        //设置辐射轴线的颜色
        xAxis.setGridColor(Color.parseColor("#FB7828"));
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(0);
        //设置网格线宽度
        radarChart.setWebLineWidth(0);
        //设置X轴标签字体大小
        xAxis.setTextSize(12f);
        //设置X轴标签字体颜色
        xAxis.setTextColor(Color.parseColor("#333333"));
        YAxis yAxis = radarChart.getYAxis();

        //设置辐射轴线的颜色
        yAxis.setGridColor(Color.parseColor("#FB7828"));
        yAxis.setLabelCount(5,false);
        yAxis.setAxisMaximum(20f);
        yAxis.setAxisMinimum(0f);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        //设置数字标签字体大小
        yAxis.setTextSize(15f);
        yAxis.setStartAtZero(true);
        yAxis.setDrawLabels(false);
        setChartData2();
    }


    /**
     * Maps an axis index to an ability name: 2.0 gives labels.get(2), 1.7 truncates to index 1,
     * and anything outside 0..size-1 gives an empty label.
     */
    public class AxisLabelFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        public List<String> labels;

        public AxisLabelFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int index = (int) value;
            if (index < 0 || index >= labels.size()) {
                return "";
            } else {
                return labels.get(index);
            }
        }
    }

    public void initData(){
        setupChart();//配置绘制雷达图的一些属性
        adapter.notifyDataSetChanged();
    }

    public void initView(){
        //设置返回按钮
        backButton = (ImageButton) findViewById(R.id.back_btn);
        radarChart = (RadarChart) findViewById(R.id.spread_radar_chart2);
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        // Columns follow the item count: one ability gives 1 column, two give 2, and zero or three
        // or more give 3.
        int spaceCount=3;
        if(userAbilities.size()==1){
            spaceCount=1;
        }else if(userAbilities.size()==2){
            spaceCount=2;
        }else{
            spaceCount=3;
        }
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spaceCount);
        ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the grid scrolls together with its parent instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
         adapter = new AbilityAdapter(context, userAbilities);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 为雷达图设置数据
     */
    public void setChartData2() {
        // One data set is built for each selected ability, in list order.
        List<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> sets = new ArrayList<>();
        for(int i=0;i<userAbilities.size();i++){
            UserAbility node = userAbilities.get(i);
            if(node.getIsSelected()){
                Log.i("userAbilities", node.getName());
                List<RadarEntry> entries = new ArrayList<>();
                // Score j is tagged with the j-th ability name, so an ability's score list must
                // not be longer than abilityNames.
                for (int j=0;j<node.getAbilityScore().size();j++) {
                    entries.add(new RadarEntry(node.getAbilityScore().get(j), abilityNames.get(j)));
                }
                Log.i("yVals",entries.toString());
                // The label follows the item position, e.g. the third item becomes "Set 3"; it
                // stays hidden because the legend is disabled.
                RadarDataSet dataSet = new RadarDataSet(entries, "Set " + (i+1));
                // The colour comes from the item's position, not from selection order, so an item
                // keeps its colour as others toggle. colors has 9 entries, reused in turn when
                // there are more abilities.
                String color = colors[i % colors.length];
                Log.i("color",color);
                dataSet.setColor(Color.parseColor(color));//设置数据折线图的颜色
                dataSet.setDrawFilled(true);
                dataSet.setLineWidth(1f);

                dataSet.setFillColor(Color.parseColor(color));//设置数据折线图内填充的颜色
                dataSet.setDrawFilled(true);

                sets.add(dataSet);
            }
        }


        com.github.mikephil.charting.data.ChartData<com.github.mikephil.charting.interfaces.datasets.IRadarDataSet> data = new RadarData(sets);
        data.setValueTextSize(8.0f);
        data.setDrawValues(false);

        // With nothing selected the data has no entries, so the chart is cleared rather than
        // keeping the previous plot.
        if (radarChart != null) {
            if (data != null && data.getEntryCount() > 0) {
                radarChart.setData(data);
                radarChart.setTouchEnabled(false);
                radarChart.invalidate();
            } else {
                radarChart.clear();
            }

        }
    }
}
