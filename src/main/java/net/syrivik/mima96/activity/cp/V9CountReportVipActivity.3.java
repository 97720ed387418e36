package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9WebViewCommonActivity;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip4;
import org.json.JSONObject;

public class V9CountReportVipActivity extends Activity implements View.OnClickListener {
    public String className = this.getClass().getSimpleName();

    public Context context;

    public ImageView onewordImage;

    public TextView directionView, hfTextW, hfTextX, hfTextS, hfTextU, hfTextV, hfTextR;
    public LinearLayout heartLayoutMain;
    public View bottomView;
    public RadarChart radarChart, abilityChart;
    public PieChart pieChart, dakaChart, liunianChart;

    public XAxis lineXAxis;
    public Legend lineLegend;
    public YAxis leftAxis, rightAxis;

    public int counter;
    public int counter2;
    public int counter3;
    public LinearLayout chartContainer;

    public int year;
    public int day;
    public int columnCount;
    public int holoPicHeight;

    public ReportVip2 reportVip2;
    public ReportVip4 reportVip4;
    public ReportNew reportNew;

    public String addressBookId, fromSource;

    public static class ItemHolder {
        public View badgeView;
        public View barView1, barView2, barView4;
        public View hzView;
        public TextView title1, title2;
        public TextView directionView;
        public View contentView;

    }

    public class LabelAxisFormatter implements IAxisValueFormatter {

        public List<String> labels;

        public LabelAxisFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so 2.7 picks label 2 and -0.5 picks label 0. Any
            // index outside the list yields an empty label instead of throwing, so axis ticks past
            // the last name stay blank.
            int index = (int) value;
            if (index < 0 || index >= labels.size()) {
                return "";
            }
            return labels.get(index);
        }
    }

    /**
     * Displays a dialog explaining the need for a permission and opens the application settings screen.
     */

    public void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.permisson_request));
        alertDialogBuilder.setMessage(getString(R.string.permisson_intro));
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose one of
        // the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This opens the system's application settings screen. The dialog is not
                        // closed explicitly here.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }

    public final void requestReport(String ptMobilePhone, String ptIdCardNo){
        // The member id, phone number and ID number go into the query exactly as passed.
        String url = "https://api.reportapp.example/apiv3/app/a2i/cp/quanxi/report?uid="+CrashApplication.getInstance().getMemberId()+"&mobilephone="+ptMobilePhone+"&idcard="+ptIdCardNo;

        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        // The request tag and the false flag are passed to AuthRequest together with the URL built
        // above.
        AuthRequest addressbookRequest = new AuthRequest(context,Request.Method.GET, url, "addressbook_quanxi_report",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: "+response);
                try{
                    JSONObject jobj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // The server code is checked before data is read. A non-zero code shows the
                    // server's message, and data is never touched.
                    if (jobj.getInt("code") == 0) {
                        JSONObject data = jobj.getJSONObject("data");
                        // success false is reported as an unsupported ID number, not as a network
                        // or server failure.
                        if(data.getBoolean("success")) {
                            String urlReport = data.getString("url");
                            // The Intent is built from the application context but started from
                            // this activity, so it joins the current task without extra flags.
                            Intent intent = new Intent(V9CountReportVipActivity.this.getApplicationContext(), V9WebViewCommonActivity.class);
                            intent.putExtra("url", urlReport);
                            intent.putExtra("title", "全息报告");
                            V9CountReportVipActivity.this.startActivity(intent);
                        }else{
                            Toast.makeText(getContext(V9CountReportVipActivity.this), "你的身份证号不符合规范，目前仅支持中国大陆的身份证信息生成全息报告！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(V9CountReportVipActivity.this), jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }


    public final Bitmap loadScaledBitmap(int holoPicResId) {

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        final int width = defaultDisplay.getWidth();

        // decodeResource returns null if the resource cannot be decoded, and the getWidth call
        // below would then throw NullPointerException.
        Bitmap pictureBitmap = BitmapFactory.decodeResource(getResources(), holoPicResId);

        int sourceWidth = pictureBitmap.getWidth();
        int sourceHeight = pictureBitmap.getHeight();

        // This is one factor for both axes, so the image fills the screen width and keeps its
        // aspect ratio. For example, a 540px-wide source on a 1080px screen gets 2.0, and its
        // height doubles too.
        float scaleSize = (float)width / (float)sourceWidth;

        Matrix m = new Matrix();
        m.postScale(scaleSize, scaleSize);

        pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, sourceWidth, sourceHeight, m, true);

        // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888. This halves memory for
        // a screen-wide image at the cost of color depth. The copy is immutable.
        Bitmap newb = pictureBitmap.copy( Bitmap.Config.ARGB_4444 , false );

        return newb;
    }

    public final void addPersonalityViews() {
        // A null list returns before removeAllViews, so any rows already shown stay. An empty list
        // clears the container and adds nothing.
        if(reportNew.getHf().getPersonalityDimension() == null){
            return;
        }
        // Clearing first keeps repeated calls from stacking duplicate rows.
        heartLayoutMain.removeAllViews();

        // One params instance with weight 1 is shared by every row added below.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        for (int i = 0; i < reportNew.getHf().getPersonalityDimension().size(); i++) {
            View locationLayout = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, heartLayoutMain, false);

            ItemHolder itemHolder = new ItemHolder();
            itemHolder.title1 = locationLayout.findViewById(R.id.title1);
            itemHolder.title2 = locationLayout.findViewById(R.id.title2);

            itemHolder.contentView = locationLayout.findViewById(R.id.score); //占位内容

            // The holder is stored as the tag so the row's child views can be found later without
            // repeated findViewById.
            locationLayout.setTag(itemHolder);
            itemHolder.title1.setText( reportNew.getHf().getPersonalityDimension().get(i).getTitle());
            itemHolder.title2.setText( reportNew.getHf().getPersonalityDimension().get(i).getTitle2());
            Log.i("title=",itemHolder.title1.getText().toString());
            setDiagramView2(itemHolder.contentView, reportNew.getHf().getPersonalityDimension().get(i).getScore());

            heartLayoutMain.addView(locationLayout, param);
        }
    }

    public final void addIntroViews(List<String> key,LinearLayout layout) {
        // A null list leaves the layout untouched. An empty list clears it.
        if(key == null){
            return;
        }
        layout.removeAllViews();

        // This single params object, with its 20dp top margin, is reused for every intro row.
        ViewGroup.MarginLayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        param.setMargins(0, dip2px(context, 20), 0, 0);

        for (int i = 0; i < key.size(); i++) {
            View introLayout = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, layout, false);

            ItemHolder itemHolder = new ItemHolder();
            itemHolder.title1 =introLayout.findViewById(R.id.title1);
            introLayout.setTag(itemHolder);
            itemHolder.title1.setText(key.get(i));

            layout.addView(introLayout, param);
        }
    }

    //天赋图

    public final void setupTalentPieChart() {

        int thinkingTotal = 0;
        for(int i=0;i<reportVip2.getHf().getTalentScore().size();i++){
            thinkingTotal+=reportVip2.getHf().getTalentScore().get(i);
        }
        List<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // integer percentage of the total score
        for(int i=0;i<reportVip2.getHf().getTalentScore().size();i++){
            // This is an integer percentage, so remainders are dropped. For example, scores 1, 1
            // and 1 total 3 and give 33 each, which sums to 99, not 100. A zero total makes the
            // division throw ArithmeticException. Talent names and colors are read by the same
            // index, so both lists must be at least as long as the score list.
            entries.add(new PieEntry(reportVip2.getHf().getTalentScore().get(i)*100/thinkingTotal,reportVip2.getHf().getTalentName().get(i)));
            // Color.parseColor throws IllegalArgumentException on a malformed color string, which
            // aborts the whole chart setup.
            colors.add(Color.parseColor(reportVip2.getHf().getTalentColor().get(i)));
        }

        PieDataSet pieDataSet = new PieDataSet(entries,"'");
        pieDataSet.X(false);

        pieDataSet.v1(colors);
        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.J(false);

        Legend l = pieChart.getLegend();
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.T(false);


        pieChart.setDrawSliceText(false);
        pieChart.I(null);

        pieChart.setEntryLabelColor(Color.parseColor("#333333"));
        pieChart.setEntryLabelTextSize(16f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    //思维模式 lineChart
    public final void styleThinkingLineChart(LineChart chart) {

        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);

        chart.setDragEnabled(false);//是否可以拖动
        chart.setTouchEnabled(false);
        chart.n(2500);
        chart.setExtraBottomOffset(5);

        chart.h(1500);
        chart.setBackgroundColor(Color.WHITE);

        Description desc = new Description();
        desc.setEnabled(false);
        chart.setDescription(desc);

        lineXAxis = chart.getXAxis();
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();

        //底部X轴坐标
        lineXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        List<String> xValues = new ArrayList<>();
        for(int i=0;i<reportVip2.getHf().getThinkingName().size();i++){
            // Each label is cut to the first two characters, and a name shorter than two
            // characters throws StringIndexOutOfBoundsException. The replace only acts if those
            // two characters are a literal backslash and n.
            xValues.add(reportVip2.getHf().getThinkingName().get(i).substring(0,2).replace("\\n", "\n"));
        }
        lineXAxis.setValueFormatter(new LabelAxisFormatter(xValues));

        lineXAxis.i(14f);
        leftAxis.d0(0f);
        rightAxis.d0(0f);
        lineXAxis.g0(false);
        rightAxis.g0(false);
        leftAxis.g0(true);
        //右y轴不显示
        rightAxis.setEnabled(false);
        leftAxis.setEnabled(false);
        leftAxis.r(10f, 10f, 0f);
        lineLegend = chart.getLegend();

        lineLegend.setForm(Legend.LegendForm.LINE);
        lineLegend.i(12f);
        lineLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        lineLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        lineLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        lineLegend.T(false);
        lineLegend.setEnabled(false);
    }

    public final void configureLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.t1(color);
        lineDataSet.b2(color);
        lineDataSet.V1(1f);
        lineDataSet.h2(3f);
        lineDataSet.l2(false);
        lineDataSet.k2(false);
        lineDataSet.I(10f);
        lineDataSet.P0(true);
        lineDataSet.X(false);

        lineDataSet.B1(1f);
        lineDataSet.C1(15.f);

        // A null mode falls back to cubic Bézier smoothing. Any other value is applied as given.
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }
    }

    //流年图

    public final void setupLiunianPieChart() {

        liunianChart.setDrawHoleEnabled(false);
        liunianChart.getDescription().setEnabled(false);
        liunianChart.setEntryLabelColor(Color.parseColor("#333333"));
        liunianChart.getLegend().setEnabled(false);

        //set PieEntry data source
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        int zhong = Color.parseColor("#FFE07D");
        int liang = Color.parseColor("#8ACDFA");
        int xiao = Color.parseColor("#F8C0E8");

        // There are three fixed colors. Entries past the third reuse them in order.
        colors.add(zhong);
        colors.add(liang);
        colors.add(xiao);

        for (int i = 0; i < reportVip4.getHf().getLiunianRelationList().size(); i++) {
            String getValueX =reportVip4.getHf().getLiunianRelationList().get(i).getName();
            // Only the first "、" is split on. substring(end) keeps the separator, so "AB、CD"
            // becomes "AB\n、CD", with "、" starting the second line.
            if(getValueX.contains("、")) {
                int end = getValueX.indexOf("、");
                getValueX = getValueX.substring(0,end) + "\n" +getValueX.substring(end);
            }
            pieEntries.add(new PieEntry(reportVip4.getHf().getLiunianRelationList().get(i).getRate(), getValueX));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.N1(1f);
        pieDataSet.M1(10f);
        pieDataSet.v1(colors);

        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.J(true);
        pieData.setValueTextColor(Color.parseColor("#333333"));
        pieData.setValueTextSize(12f);
        pieData.setValueFormatter(new p8.j_2());
        liunianChart.setData(pieData);
        liunianChart.setTouchEnabled(false);
        liunianChart.I(null);
        liunianChart.invalidate();
    }


    //每日PieChart
    public final void setupDakaPieChart() {

        dakaChart.setDrawHoleEnabled(false);
        dakaChart.getDescription().setEnabled(false);
        dakaChart.setEntryLabelColor(Color.parseColor("#333333"));
        dakaChart.getLegend().setEnabled(false);
        //set PieEntry data source
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();


        int zhong = Color.parseColor("#E589B7");
        int liang = Color.parseColor("#54C1D8");
        int xiao = Color.parseColor("#F5D355");

        // There are three fixed colors. Entries past the third reuse them in order.
        colors.add(zhong);
        colors.add(liang);
        colors.add(xiao);

        for (int i = 0; i < reportVip2.getHf().getDakaList().size(); i++) {
            String getValueX =reportVip2.getHf().getDakaList().get(i).getName();
            if(getValueX.contains("、")) {
                int end = getValueX.indexOf("、");
                getValueX = getValueX.substring(0,end) + "\n" +getValueX.substring(end);
            }
            pieEntries.add(new PieEntry(reportVip2.getHf().getDakaList().get(i).getRate(), getValueX));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.N1(1f);
        pieDataSet.M1(10f);
        pieDataSet.v1(colors);

        ChartData<IPieDataSet> pieData = new PieData(pieDataSet);
        pieData.J(true);
        pieData.setValueTextColor(Color.parseColor("#ffffff"));
        pieData.setValueTextSize(12f);
        pieData.setValueFormatter(new p8.j_2());
        dakaChart.setData(pieData);

        dakaChart.setTouchEnabled(false);
        dakaChart.I(null);

        dakaChart.invalidate();
    }


    public final void setupSuperpowerRadar() {

        //图例
        Legend mLegend = radarChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        mLegend.l0(0f);
        mLegend.setEnabled(false);
        radarChart.getDescription().setEnabled(false);
        //不允许手动缩放
        radarChart.setTouchEnabled(false);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < reportNew.getHf().getSuperpowerName().size(); i++) {
            String vname = reportNew.getHf().getSuperpowerName().get(i);
            list.add(vname);
        }

        mLegend.setTextColor(Color.parseColor("#6C87FA"));
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setValueFormatter(new LabelAxisFormatter(list));
        xAxis.l0(Color.parseColor("#6C87FA"));
        xAxis.g0(false);
        xAxis.Z(0f);
        radarChart.setWebLineWidth(0f);//支撑线宽度
        xAxis.i(12f);
        xAxis.setTextColor(Color.parseColor("#6C87FA"));
        YAxis yAxis = radarChart.getYAxis();
        yAxis.l0(Color.parseColor("#6C87FA"));
        yAxis.setLabelCount(6, false);
        yAxis.b0(10f);
        yAxis.d0(0f);
        yAxis.setEnabled(false);
        yAxis.g0(false);
        yAxis.i(15f);

        yAxis.Q0(true);
        yAxis.h0(false);
        //设置雷达图数据
        setChartData();
    }

    public final void setupAbilityRadar() {

        //图例
        Legend mLegend = abilityChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        mLegend.l0(0f);
        mLegend.setEnabled(false);
        abilityChart.getDescription().setEnabled(false);
        //不允许手动缩放
        abilityChart.setTouchEnabled(false);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < reportVip2.getHf().getAbilityScore().size(); i++) {
            // The label count follows the score list, but labels are read from the name list. The
            // name list must have at least as many entries as the score list, or get throws
            // IndexOutOfBoundsException.
            String vname = reportVip2.getHf().getAbilityName().get(i);
            list.add(vname);
        }

        mLegend.setTextColor(Color.parseColor("#333333"));
        XAxis xAxis = abilityChart.getXAxis();
        xAxis.setValueFormatter(new LabelAxisFormatter(list));
        xAxis.l0(Color.parseColor("#FB7828"));
        xAxis.g0(false);
        xAxis.Z(0f);
        abilityChart.setWebLineWidth(0f);//支撑线宽度
        xAxis.i(12f);
        xAxis.setTextColor(Color.parseColor("#333333"));
        YAxis yAxis = abilityChart.getYAxis();
        yAxis.l0(Color.parseColor("#FB7828"));
        yAxis.setLabelCount(5, false);
        yAxis.b0(20f);
        yAxis.d0(0f);
        yAxis.f0(false);
        yAxis.g0(false);
        yAxis.i(15f);
        yAxis.Q0(true);
        yAxis.h0(false);
        //设置雷达图数据
        setChartData2();
    }

}
