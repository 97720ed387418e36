/*
 * Fills a list with one row per "/"-separated string item, using values computed from the item's
 * year and the adapter's date, then loads explanatory text for each row from a web API. getView
 * calls getYearDiff for the age field and getLunarDate for 24 values placed in the cf views. Three
 * of those values form the request that loadNineYear sends. The date field is shared by all rows
 * and is parsed as yyyy-MM-dd on each call, falling back to the current time when it cannot be
 * parsed. Responses arrive asynchronously and are matched to rows through the URL stored as the
 * memberTitle view's tag.
 */
package app.adapter4;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.NineYear;

import org.json.JSONObject;

public class NineYearAdapter2 extends BaseAdapter {
    /**
     * Caches one row's views so that a recycled row is rebound without findViewById calls; it is
     * stored as the row view's tag.
     */
    public static class NineYearHolder {
        public TextView yearSection,
                nineAge,
                memberTit1,
                memberTitle,
                memberExplain,
                threeMemberExplain,
                cfA,
                cfB,
                cfC,
                cfD,
                cfE,
                cfF,
                cfG,
                cfH,
                cfI,
                cfJ,
                cfK,
                cfL,
                cfM,
                cfN,
                cfO,
                cfP,
                cfQ,
                cfR,
                cfS,
                cfT,
                cfU,
                cfV,
                cfW,
                cfX;
        public TextView[] cfTexts = new TextView[]{cfA, cfB, cfC, cfD, cfE, cfF, cfG, cfH, cfI, cfJ, cfK, cfL, cfM, cfN, cfO, cfP, cfQ, cfR, cfS, cfT, cfU, cfV, cfW, cfX};
        public RelativeLayout toNineDetail;
    }

    /**
     * 数组
     */
    public List<String> items;
    /**
     * 上下文
     */
    public Context context;
    /**
     * 数据输出实例
     */
    public LayoutInflater inflater;

    /**
     * Reference date in yyyy-MM-dd form. Its year drives getYearDiff, and its month and day drive
     * getLunarDate.
     */
    public String date;

    public NineYearAdapter2(Context context, List<String> items, String date) {
        this.context = context;
        this.date = date;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves every field null; getView needs the inflater and items that the other constructor
     * sets.
     */
    public NineYearAdapter2() {
    }

    /**
     * 条目中的年份与日期年份之差
     */
    public int getYearDiff(String years) {
        // years needs at least two "/"-separated parts, and the second must be an integer.
        // Otherwise this throws ArrayIndexOutOfBoundsException or NumberFormatException.
        String[] temp = years.split("/");
        int todayYear = 0;
        Calendar today = Calendar.getInstance();
        // The empty catch leaves today at the current time when date is null or malformed, so the
        // difference is then taken from the current year.
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            df.parse(date);
            today.setTime(df.parse(date));
        } catch (Exception e) {

        }
        todayYear = today.get(Calendar.YEAR);
        // For example, item "x/2030" with date "2024-05-10" returns 6; the result is negative when
        // the item's year is earlier than the date's year.
        return Integer.parseInt(temp[1]) - todayYear;

    }

    /**
     * 以条目中的年份和日期的月、日取得各项数值
     */
    public String[] getLunarDate(String years) {
        String[] temp = years.split("/");
        String[] Lunar;
        int todayYear = 0;
        int todayMonth = 0;
        int todayDay = 0;
        Calendar today = Calendar.getInstance();
        // If date cannot be parsed, the month and day fall back to the current time's month and
        // day.
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            df.parse(date);
            today.setTime(df.parse(date));
        } catch (Exception e) {

        }
        // The item's year replaces the date's year while the month and day are kept. For example,
        // item "x/2030" with date "2024-05-10" builds 10 May 2030 (Calendar month 4).
        todayYear = Integer.parseInt(temp[1]);
        todayMonth = today.get(Calendar.MONTH);
        todayDay = today.get(Calendar.DATE);
        // The calendar starts at the current moment, and set() changes only the year, month and
        // day, so the time of day stays as it was. Calendar is lenient by default, so 29 February
        // carried into a non-leap year becomes 1 March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(todayYear, todayMonth, todayDay);
        // The array's layout comes from BirthNumerology; getView reads indexes 0 to 23 from it, so
        // it must hold at least 24 entries.
        BirthNumerology lunar = new BirthNumerology(calendar.getTime());
        Lunar = lunar.getAllValues();

        return Lunar;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String num = getItem(position);
        NineYearHolder nineYearHolder;
        if (convertView == null) {
            // Inflated against parent without attaching, so the row's layout params resolve
            // against the list.
            convertView = inflater.inflate(R.layout.nineyear_x_item, parent, false);
            nineYearHolder = new NineYearHolder();
            nineYearHolder.yearSection = (TextView) convertView.findViewById(R.id.yearSection);
            nineYearHolder.nineAge = (TextView) convertView.findViewById(R.id.nine_age);
            nineYearHolder.memberTit1 = (TextView) convertView.findViewById(R.id.member_tit1);
            nineYearHolder.memberTitle = (TextView) convertView.findViewById(R.id.member_title);
            nineYearHolder.memberExplain = (TextView) convertView.findViewById(R.id.member_explain);
            nineYearHolder.threeMemberExplain = (TextView) convertView.findViewById(R.id.three_member_explain);
            nineYearHolder.cfA = (TextView) convertView.findViewById(R.id.cf_a);
            nineYearHolder.cfB = (TextView) convertView.findViewById(R.id.cf_b);
            nineYearHolder.cfC = (TextView) convertView.findViewById(R.id.cf_c);
            nineYearHolder.cfD = (TextView) convertView.findViewById(R.id.cf_d);
            nineYearHolder.cfE = (TextView) convertView.findViewById(R.id.cf_e);
            nineYearHolder.cfF = (TextView) convertView.findViewById(R.id.cf_f);
            nineYearHolder.cfG = (TextView) convertView.findViewById(R.id.cf_g);
            nineYearHolder.cfH = (TextView) convertView.findViewById(R.id.cf_h);
            nineYearHolder.cfI = (TextView) convertView.findViewById(R.id.cf_i);
            nineYearHolder.cfJ = (TextView) convertView.findViewById(R.id.cf_j);
            nineYearHolder.cfK = (TextView) convertView.findViewById(R.id.cf_k);
            nineYearHolder.cfL = (TextView) convertView.findViewById(R.id.cf_l);
            nineYearHolder.cfM = (TextView) convertView.findViewById(R.id.cf_m);
            nineYearHolder.cfN = (TextView) convertView.findViewById(R.id.cf_n);
            nineYearHolder.cfO = (TextView) convertView.findViewById(R.id.cf_o);
            nineYearHolder.cfP = (TextView) convertView.findViewById(R.id.cf_p);
            nineYearHolder.cfQ = (TextView) convertView.findViewById(R.id.cf_q);
            nineYearHolder.cfR = (TextView) convertView.findViewById(R.id.cf_r);
            nineYearHolder.cfS = (TextView) convertView.findViewById(R.id.cf_s);
            nineYearHolder.cfT = (TextView) convertView.findViewById(R.id.cf_t);
            nineYearHolder.cfU = (TextView) convertView.findViewById(R.id.cf_u);
            nineYearHolder.cfV = (TextView) convertView.findViewById(R.id.cf_v);
            nineYearHolder.cfW = (TextView) convertView.findViewById(R.id.cf_w);
            nineYearHolder.cfX = (TextView) convertView.findViewById(R.id.cf_x);
            nineYearHolder.toNineDetail = (RelativeLayout) convertView.findViewById(R.id.toNineDetail);

            convertView.setTag(nineYearHolder);
        } else {
            nineYearHolder = (NineYearHolder) convertView.getTag();
        }
        if (items != null) {
            nineYearHolder.yearSection.setText(num);

            nineYearHolder.nineAge.setText(String.valueOf(getYearDiff(num)));
            // Each getLunarDate call computes the full array again; index n fills the n-th cf
            // view, from cfA at 0 to cfX at 23.
            nineYearHolder.cfA.setText(getLunarDate(num)[0]);
            nineYearHolder.cfB.setText(getLunarDate(num)[1]);
            nineYearHolder.cfC.setText(getLunarDate(num)[2]);
            nineYearHolder.cfD.setText(getLunarDate(num)[3]);
            nineYearHolder.cfE.setText(getLunarDate(num)[4]);
            nineYearHolder.cfF.setText(getLunarDate(num)[5]);
            nineYearHolder.cfG.setText(getLunarDate(num)[6]);
            nineYearHolder.cfH.setText(getLunarDate(num)[7]);
            nineYearHolder.cfI.setText(getLunarDate(num)[8]);

            nineYearHolder.cfJ.setText(getLunarDate(num)[9]);
            nineYearHolder.cfK.setText(getLunarDate(num)[10]);
            nineYearHolder.cfL.setText(getLunarDate(num)[11]);
            nineYearHolder.cfM.setText(getLunarDate(num)[12]);
            nineYearHolder.cfN.setText(getLunarDate(num)[13]);
            nineYearHolder.cfO.setText(getLunarDate(num)[14]);
            nineYearHolder.cfP.setText(getLunarDate(num)[15]);
            nineYearHolder.cfQ.setText(getLunarDate(num)[16]);
            nineYearHolder.cfR.setText(getLunarDate(num)[17]);

            nineYearHolder.cfS.setText(getLunarDate(num)[18]);
            nineYearHolder.cfT.setText(getLunarDate(num)[19]);
            nineYearHolder.cfU.setText(getLunarDate(num)[20]);
            nineYearHolder.cfV.setText(getLunarDate(num)[21]);
            nineYearHolder.cfW.setText(getLunarDate(num)[22]);
            nineYearHolder.cfX.setText(getLunarDate(num)[23]);

            // Value 14 alone, and values 12, 13 and 14 joined in that order, become the two path
            // segments of the request. num2 is also shown after the 流年 prefix in memberTit1.
            String num2 = getLunarDate(num)[14];
            String num3 = getLunarDate(num)[12] + getLunarDate(num)[13] + getLunarDate(num)[14];

            nineYearHolder.memberTit1.setText("流年" + num2);

            // A request is sent on every bind, including rebinds of recycled rows. Its response
            // writes into the holder passed here only if no later request has been made for that
            // holder since.
            loadNineYear(num2, num3, nineYearHolder);

        }
        return convertView;
    }

    /**
     * @return context
     */
    public static Context getContext(NineYearAdapter2 nineYearAdapter2) {
        // Static accessor that the anonymous request callback uses to reach the adapter's context
        // for the toast.
        return nineYearAdapter2.context;
    }

    public final void loadNineYear(String num2, String num3, NineYearHolder holder) {

        // num2 and num3 become the last two path segments, and UrlBuilder then appends its app
        // parameters.
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/cp/nineyear/v11/get/"
                + num2 + "/" + num3);
        // The full URL is stored on the row's memberTitle view. A rebind for another item
        // overwrites it, which lets a late response see that the row has moved on.
        holder.memberTitle.setTag(url);

        // The anonymous subclass supplies the callbacks and captures url and holder, so each
        // response is tied to the row and URL of the bind that created it.
        new AuthRequest(context, Request.Method.GET, url, "get_nineyear" + num2, false) {

            @Override
            public void onError(VolleyError error) {
                // Network failures are only printed, and the row keeps whatever text it had
                // before.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("TAG", "onMySuccess: " + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Only code 0 counts as success. The row's data is read from data.item and
                    // mapped to NineYear, ignoring JSON fields that the class lacks.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject json = jsonObject.getJSONObject("data").getJSONObject("item");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        NineYear nineYear = objectMapper.readValue(json.toString(), NineYear.class);

                        if (url.equals(holder.memberTitle.getTag())) {
                            holder.memberTitle.setText(nineYear.getNumberTitle());
                            holder.memberExplain.setText(nineYear.getNumberText());
                            holder.threeMemberExplain.setText(nineYear.getNumberThreeText());
                        }

                    } else {
                        // A non-zero code shows the server's message field as a short toast; a
                        // missing message throws and is caught below.
                        Toast.makeText(getContext(NineYearAdapter2.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // JSON and mapping errors are only printed, leaving the row unchanged.
                    e.printStackTrace();
                }
            }
        };
    }

}
