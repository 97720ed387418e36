/*
 * Configures an MPAndroidChart pie chart from a list of bills. setupChart sets fixed styling and
 * either a centered top legend or none, then hands off to populateChart. populateChart turns each
 * bill's amount into its share of the total and colors each slice from that bill's color string.
 * It places value labels and lines outside the slices and formats the labels through
 * PercentFormatter. The single lazily created instance is the enclosing object the inner formatter
 * uses to reach divide2.
 */
package app.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import net.syrivik.mima96.domain.finance.Bill;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartHelper {


    public static PieChartHelper instance;

    public List<PieEntry> pieEntries;

    public final int[] colors = new int[] {
            Color.rgb(181, 194, 202), Color.rgb(129, 216, 200), Color.rgb(241, 214, 145),
            Color.rgb(108, 176, 223), Color.rgb(195, 221, 155), Color.rgb(251, 215, 191),
            Color.rgb(237, 189, 189), Color.rgb(172, 217, 243)
    };



    public static PieChartHelper getInstance(){
        if(instance == null){
            instance = new PieChartHelper();
        }
        return instance;
    }



    /**
     * Passes both numbers through their decimal string form so BigDecimal divides the printed
     * values, then rounds to scale places with mode 4 (half up); for example, divide2(1, 3, 2)
     * gives 0.33.
     */
    public double divide2(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            return b1.divide(b2, scale, 4).doubleValue();
        }
    }


    public void setupChart(PieChart mChart, List<Bill> list, String centerText, boolean showLegend){

        // With percent values on, the chart hands the formatter each slice's share of the entry
        // sum. populateChart already stores shares that sum to 100, so that share equals the
        // stored value.
        mChart.setUsePercentValues(true);


        mChart.getDescription().setEnabled(false);



        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setDrawEntryLabels(true);
        mChart.setEntryLabelColor(Color.parseColor("#B8B8B8"));
        mChart.setEntryLabelTextSize(12f);
        mChart.setEntryLabelTypeface(Typeface.DEFAULT);

        mChart.setDrawHoleEnabled(true);
        mChart.setExtraOffsets(30f, 0f, 30f, 0f);
        mChart.setCenterTextColor(Color.parseColor("#333333"));
        mChart.setRotationAngle(0);

        Legend l = mChart.getLegend();
        if(showLegend){
            l.setEnabled(true);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        }else{
            l.setEnabled(false);
        }

        populateChart(mChart, list);

    }
    public final void populateChart(PieChart mChart, List<Bill> list) {

        Double total = 0.0d;
        for (int i = 0; i < list.size(); i++) {
            total += list.get(i).getAmount();
        }


        List<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> clr = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Each entry holds a percentage: amounts 30 and 10 give 75 and 25. A zero total maps
            // every slice to 0 instead of dividing by zero.
            PieEntry val = new PieEntry(total == 0 ? 0f : (float) (list.get(i).getAmount() * 100 / total), list.get(i).getTypeName());
            entries.add(val);
            // Color.parseColor throws IllegalArgumentException if a bill's color string cannot be
            // parsed.
            clr.add(Color.parseColor(list.get(i).getColor()));
        }

        PieDataSet set = new PieDataSet(entries, "");
        set.setColors(clr);

        set.setValueTextSize(12f);


        set.setValueLinePart1OffsetPercentage(80f);
        set.setValueLinePart1Length(0.5f);

        set.setValueLinePart2Length(0.5f);

        set.setValueLineWidth(1f);
        set.setValueLineColor(colors[3]);
        set.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        set.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        ChartData<IPieDataSet> data = new PieData(set);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter(total));

        data.setValueTextSize(12f);
        data.setValueTypeface(Typeface.DEFAULT_BOLD);

        data.setValueTextColor(Color.parseColor("#333333"));

        mChart.setData(data);
        // Clears any highlighted slice before invalidate schedules a redraw with the new data.
        mChart.highlightValues(null);

        mChart.invalidate();
    }
    public class PercentFormatter implements IValueFormatter {

        public DecimalFormat format;
        public Double total;

        public PercentFormatter(Double total) {
            this.total = total;
            format = new DecimalFormat("###");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            // Converts the percentage back to an amount, value times total over 100, which is only
            // logged.
            double amount = divide2(value*total, 100, 2);
            Log.i("sssssssss=", "" + amount);
            // Rounds the percentage to two decimals, so 33.333 is shown as 33.33%.
            return divide2(value*100, 100, 2) + "%";
        }
    }

}
