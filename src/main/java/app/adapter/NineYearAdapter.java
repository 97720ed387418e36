/*
 * Shows one ListView row for each entry in a list of year strings, pairing each entry with an age
 * and 24 values derived from a stored yyyy-MM-dd birthday. getView inflates nineyear_y_item only
 * when no recycled view is offered and keeps a NineYearViewHolder in the view's tag. For each row,
 * getAge subtracts the birth year from the year found after the first slash of the entry.
 * getDateParts moves the birthday's month and day into that year and asks BirthNumerology for all
 * of its values. Tapping a row's detail area opens V9NineYearDetailActivity with the birthday and
 * the row position.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.BirthNumerology;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.V9NineYearDetailActivity;

public class NineYearAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Expected as yyyy-MM-dd; getAge and getDateParts each parse it again on every call.
     */
    public String birthday;

    public NineYearAdapter(Context c, List<String> list, String birth) {
        context = c;
        inflater = LayoutInflater.from(c);
        this.birthday = birth;
        this.years = list;
    }

    /**
     * Its fields are filled in getView; column1 to column24 show entries 0 to 23 of getDateParts.
     */
    public static class NineYearViewHolder {
        public TextView yearSection;
        public TextView ageView;
        public TextView column1;
        public TextView column2;
        public TextView column3;
        public TextView column4;
        public TextView column5;
        public TextView column6;
        public TextView column7;
        public TextView column8;
        public TextView column9;
        public TextView column10;
        public TextView column11;
        public TextView column12;
        public TextView column13;
        public TextView column14;
        public TextView column15;
        public TextView column16;
        public TextView column17;
        public TextView column18;
        public TextView column19;
        public TextView column20;
        public TextView column21;
        public TextView column22;
        public TextView column23;
        public TextView column24;

        public TextView[] columns = new TextView[]{
                column1, column2, column3, column4,
                column5, column6, column7, column8,
                column9, column10, column11, column12,
                column13, column14, column15, column16,
                column17, column18, column19, column20,
                column21, column22, column23, column24};

        public RelativeLayout detailLayout;
    }

    /**
     * May be null, in which case getCount reports 0 rows.
     */
    public List<String> years;

    /**
     * Splits the entry on "/" and parses the piece at index 1 as the year. An entry with no slash
     * throws ArrayIndexOutOfBoundsException, and a non-numeric piece throws NumberFormatException.
     * If the birthday fails to parse, the exception is swallowed and the calendar keeps the
     * current date, so the current year is subtracted instead. Example: with birthday 1990-05-20
     * and a second piece of 2024, the age is 34.
     */
    public int getAge(String years) {
        String[] params = years.split("/");
        Calendar birthdayCalendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = dateFormat.parse(birthday);
            //解析出后的date需要构造calendar对象
            Date date2 = dateFormat.parse(birthday);
            birthdayCalendar.setTime(date2);
        } catch (Exception e) {
        }
        // This local shadows the birthday field and holds only the birth year.
        int birthday = birthdayCalendar.get(Calendar.YEAR);

        return (Integer.parseInt(params[1]) - birthday);
    }

    /**
     * Builds a date with the birthday's month and day in the entry's year and returns
     * BirthNumerology's values for it. For example, birthday 1990-05-20 and year 2024 give 20 May
     * 2024. Malformed entries fail the same way as in getAge, and an unparsable birthday leaves
     * the current month and day in place.
     */
    public String[] getDateParts(String years) {
        String[] params = years.split("/");
        Calendar birthdayCalendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date birth = dateFormat.parse(birthday);

            //解析出后的date需要构造calendar对象
            Date date2 = dateFormat.parse(birthday);
            birthdayCalendar.setTime(date2);
        } catch (Exception e) {
        }

        int year = Integer.parseInt(params[1]);
        // Calendar.MONTH is zero-based and Calendar.set takes it zero-based too, so passing it
        // straight through keeps the month correct.
        int month = birthdayCalendar.get(Calendar.MONTH);
        int dayOfMonth = birthdayCalendar.get(Calendar.DAY_OF_MONTH);

        // Only year, month and day are replaced, so the time of day stays the current one. The
        // default calendar is lenient, so birthday 2000-02-29 with year 2023 rolls over to 1 March
        // 2023.
        Calendar process = Calendar.getInstance();

        process.set(year, month, dayOfMonth);

        BirthNumerology birthNumerology = new BirthNumerology(process.getTime());

        return birthNumerology.getAllValues();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the ListView never asks getView or getItem for a
        // position.
        if (years != null)
            return years.size();
        else
            return 0;
    }

    @Override
    public String getItem(int position) {
        return years.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Passes the birthday string and the row position rather than the entry itself;
     * FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an Activity.
     */
    public final View.OnClickListener createItemClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent().setClass(context,
                        V9NineYearDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("birthday", getBirthday());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }


    private String getBirthday() {
        return birthday;
    }

    /**
     * Inflates and looks up views only when there is no view to recycle; otherwise it reuses the
     * holder stored in the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NineYearViewHolder holder;
        String vo = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nineyear_y_item, parent, false);
            holder = new NineYearViewHolder();
            holder.yearSection = convertView.findViewById(R.id.yearSection);

            holder.ageView = convertView.findViewById(R.id.nine_age);

            holder.column1 = convertView.findViewById(R.id.cf_a);
            holder.column2 = convertView.findViewById(R.id.cf_b);
            holder.column3 = convertView.findViewById(R.id.cf_c);
            holder.column4 = convertView.findViewById(R.id.cf_d);
            holder.column5 = convertView.findViewById(R.id.cf_e);
            holder.column6 = convertView.findViewById(R.id.cf_f);
            holder.column7 = convertView.findViewById(R.id.cf_g);
            holder.column8 = convertView.findViewById(R.id.cf_h);
            holder.column9 = convertView.findViewById(R.id.cf_i);
            holder.column10 = convertView.findViewById(R.id.cf_j);
            holder.column11 = convertView.findViewById(R.id.cf_k);
            holder.column12 = convertView.findViewById(R.id.cf_l);
            holder.column13 = convertView.findViewById(R.id.cf_m);
            holder.column14 = convertView.findViewById(R.id.cf_n);
            holder.column15 = convertView.findViewById(R.id.cf_o);
            holder.column16 = convertView.findViewById(R.id.cf_p);
            holder.column17 = convertView.findViewById(R.id.cf_q);
            holder.column18 = convertView.findViewById(R.id.cf_r);
            holder.column19 = convertView.findViewById(R.id.cf_s);
            holder.column20 = convertView.findViewById(R.id.cf_t);
            holder.column21 = convertView.findViewById(R.id.cf_u);
            holder.column22 = convertView.findViewById(R.id.cf_v);
            holder.column23 = convertView.findViewById(R.id.cf_w);
            holder.column24 = convertView.findViewById(R.id.cf_x);

            holder.detailLayout = convertView.findViewById(R.id.toNineDetail);
            // Stores the holder so that a later call with this view as convertView skips every
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (NineYearViewHolder) convertView.getTag();
        }

        if (years != null) {
            //设置对应的值
            holder.yearSection.setText(vo);
            holder.ageView.setText(String.valueOf(getAge(vo)));

            // The listener sits on the detail layout rather than the whole row and is replaced on
            // each bind, so a recycled row opens its current position.
            holder.detailLayout.setOnClickListener(createItemClickListener(position));

            // Each of these lines calls getDateParts anew, which parses the birthday and builds a
            // BirthNumerology each time; the returned array must hold at least 24 entries, since
            // indexes 0 to 23 are read.
            holder.column1.setText(getDateParts(vo)[0]);
            holder.column2.setText(getDateParts(vo)[1]);
            holder.column3.setText(getDateParts(vo)[2]);
            holder.column4.setText(getDateParts(vo)[3]);
            holder.column5.setText(getDateParts(vo)[4]);
            holder.column6.setText(getDateParts(vo)[5]);
            holder.column7.setText(getDateParts(vo)[6]);
            holder.column8.setText(getDateParts(vo)[7]);
            holder.column9.setText(getDateParts(vo)[8]);
            holder.column10.setText(getDateParts(vo)[9]);
            holder.column11.setText(getDateParts(vo)[10]);
            holder.column12.setText(getDateParts(vo)[11]);
            holder.column13.setText(getDateParts(vo)[12]);
            holder.column14.setText(getDateParts(vo)[13]);
            holder.column15.setText(getDateParts(vo)[14]);
            holder.column16.setText(getDateParts(vo)[15]);
            holder.column17.setText(getDateParts(vo)[16]);
            holder.column18.setText(getDateParts(vo)[17]);
            holder.column19.setText(getDateParts(vo)[18]);
            holder.column20.setText(getDateParts(vo)[19]);
            holder.column21.setText(getDateParts(vo)[20]);
            holder.column22.setText(getDateParts(vo)[21]);
            holder.column23.setText(getDateParts(vo)[22]);
            holder.column24.setText(getDateParts(vo)[23]);
        }

        return convertView;
    }

}
