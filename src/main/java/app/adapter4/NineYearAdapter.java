/*
 * Builds one row per yearly item for a birthday. The row shows the item text, an age, and 24
 * values that BirthNumerology computes for the birthday's month and day in that item's year.
 * getAge and getLunarParts both read the year from the second "/"-separated part of the item and
 * the date from the birthday field, which is parsed as yyyy-MM-dd. Tapping a row opens the detail
 * screen with the birthday and the row position.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.NineYearDetailActivity;

import app.util.BirthNumerology;

/** 
 * @ClassName: NineYearAdapter 
 * @Description: 九星排年运适配器
 */
public class NineYearAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<String> items;
	public String birthday;
	public Context context;
	
	/**
	 * Leaves every field null, so this instance cannot inflate rows or start activities.
	 */
	public NineYearAdapter() {
	}
	
	public NineYearAdapter(Context context, List<String> items,String birthday) {
		this.context = context;
		this.birthday = birthday;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
	
	public static String getBirthday(NineYearAdapter adapter) {
		return adapter.birthday;
	}

	public static Context getContext(NineYearAdapter adapter) {
		return adapter.context;
	}
	
	/**
	 * The result is the item's year minus the birth year, e.g. an item whose second part is 2030
	 * and birthday 1990-05-17 give 40. If the birthday fails to parse, the exception is ignored
	 * and the current year is subtracted instead.
	 */
	public int getAge(String datetime){
		String[] split = datetime.split("/");
		
		Calendar cal = Calendar.getInstance(); //获取当前日期
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			format.parse(birthday);
			cal.setTime(format.parse(birthday));
		} catch (Exception e) {
		}

		int year = cal.get(Calendar.YEAR);
		
		// Throws if the item has no "/" or its second part is not a number.
		int age  = Integer.parseInt(split[1])-year;
		
		return age;
	}
	
	/**
	 * Combines the item's year with the birthday's month and day, e.g. birthday 1990-05-17 and
	 * item year 2030 give 2030-05-17. The combined date is passed to BirthNumerology, and all of
	 * its values are returned.
	 */
	public String[] getLunarParts(String datetime){
		String[] split = datetime.split("/");
		//当前时间
		Calendar cal = Calendar.getInstance(); 
		Date date=null;
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			format.parse(birthday);
			cal.setTime(format.parse(birthday));
		} catch (Exception e) {
		}

		int year = Integer.parseInt(split[1]);
		// Calendar months are 0-based; taking the month from Calendar and handing it back to
		// Calendar.set keeps them consistent.
		int month =cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		Calendar c = Calendar.getInstance(); 
        // Only the date is reset; the time of day stays the current time from getInstance.
        c.set(year, month, day); //设置日期
		date= c.getTime();
		BirthNumerology birthNum=new BirthNumerology(date);
		String[] parts=birthNum.getAllValues();
		return parts;
	}
	
	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class NineYearHolder {
		public TextView yearSection,nineAge;
		public TextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9,
		cell10, cell11, cell12, cell13, cell14, cell15, cell16, cell17,
		cell18, cell19, cell20, cell21, cell22, cell23, cell24;
		public RelativeLayout detailLayout;
		/**
		 * This array is built when the holder is created, from the cell fields as they are at that
		 * moment.
		 */
		public TextView[] cells = {cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9,
	            cell10, cell11, cell12, cell13, cell14, cell15, cell16, cell17,
	            cell18, cell19, cell20, cell21, cell22, cell23, cell24};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NineYearHolder holder= new NineYearHolder ();
		String datetime = getItem(position);
		if(convertView == null) {
			// The row layout is expected to supply the 24 cf_ cells plus the age, section and
			// detail views looked up here.
			convertView = inflater.inflate(R.layout.nineyear_y_item, parent,false);
			holder.yearSection=(TextView) convertView.findViewById(R.id.yearSection);
			holder.nineAge=(TextView) convertView.findViewById(R.id.nine_age);
			holder.cell1=(TextView) convertView.findViewById(R.id.cf_a);
			holder.cell2=(TextView) convertView.findViewById(R.id.cf_b);
			holder.cell3=(TextView) convertView.findViewById(R.id.cf_c);
			holder.cell4=(TextView) convertView.findViewById(R.id.cf_d);
			holder.cell5=(TextView) convertView.findViewById(R.id.cf_e);
			holder.cell6=(TextView) convertView.findViewById(R.id.cf_f);
			holder.cell7=(TextView) convertView.findViewById(R.id.cf_g);
			holder.cell8=(TextView) convertView.findViewById(R.id.cf_h);
			holder.cell9=(TextView) convertView.findViewById(R.id.cf_i);
			holder.cell10=(TextView) convertView.findViewById(R.id.cf_j);
			holder.cell11=(TextView) convertView.findViewById(R.id.cf_k);
			holder.cell12=(TextView) convertView.findViewById(R.id.cf_l);
			holder.cell13=(TextView) convertView.findViewById(R.id.cf_m);
			holder.cell14=(TextView) convertView.findViewById(R.id.cf_n);
			holder.cell15=(TextView) convertView.findViewById(R.id.cf_o);
			holder.cell16=(TextView) convertView.findViewById(R.id.cf_p);
			holder.cell17=(TextView) convertView.findViewById(R.id.cf_q);
			holder.cell18=(TextView) convertView.findViewById(R.id.cf_r);
			holder.cell19=(TextView) convertView.findViewById(R.id.cf_s);
			holder.cell20=(TextView) convertView.findViewById(R.id.cf_t);
			holder.cell21=(TextView) convertView.findViewById(R.id.cf_u);
			holder.cell22=(TextView) convertView.findViewById(R.id.cf_v);
			holder.cell23=(TextView) convertView.findViewById(R.id.cf_w);
			holder.cell24=(TextView) convertView.findViewById(R.id.cf_x);
			holder.detailLayout=(RelativeLayout) convertView.findViewById(R.id.toNineDetail);
			convertView.setTag(holder);
		} else {
			holder=(NineYearHolder) convertView.getTag();
		}
		
		// Each cell index i is filled from element i of a newly computed getLunarParts result, so
		// BirthNumerology must return at least 24 values.
		if (items != null) {
			holder.yearSection.setText(datetime);
			holder.nineAge.setText(String.valueOf(getAge(datetime)));

			// A new listener is set on every bind so a recycled row opens the detail for its
			// current position.
			holder.detailLayout.setOnClickListener(createItemClickListener(position));
			
			holder.cell1.setText(getLunarParts(datetime)[0]);
			holder.cell2.setText(getLunarParts(datetime)[1]);
			holder.cell3.setText(getLunarParts(datetime)[2]);
			holder.cell4.setText(getLunarParts(datetime)[3]);
			holder.cell5.setText(getLunarParts(datetime)[4]);
			holder.cell6.setText(getLunarParts(datetime)[5]);
			holder.cell7.setText(getLunarParts(datetime)[6]);
			holder.cell8.setText(getLunarParts(datetime)[7]);
			holder.cell9.setText(getLunarParts(datetime)[8]);
			holder.cell10.setText(getLunarParts(datetime)[9]);
			holder.cell11.setText(getLunarParts(datetime)[10]);
			holder.cell12.setText(getLunarParts(datetime)[11]);
			holder.cell13.setText(getLunarParts(datetime)[12]);
			holder.cell14.setText(getLunarParts(datetime)[13]);
			holder.cell15.setText(getLunarParts(datetime)[14]);
			holder.cell16.setText(getLunarParts(datetime)[15]);
			holder.cell17.setText(getLunarParts(datetime)[16]);
			holder.cell18.setText(getLunarParts(datetime)[17]);
			holder.cell19.setText(getLunarParts(datetime)[18]);
			holder.cell20.setText(getLunarParts(datetime)[19]);
			holder.cell21.setText(getLunarParts(datetime)[20]);
			holder.cell22.setText(getLunarParts(datetime)[21]);
			holder.cell23.setText(getLunarParts(datetime)[22]);
			holder.cell24.setText(getLunarParts(datetime)[23]);
		}
		return convertView;
	}

	public final View.OnClickListener createItemClickListener(final int position){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, NineYearDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("birthday",birthday);
				// The detail screen receives only the birthday and the row position, not the item
				// text.
				bundle.putInt("position",position);
				intent.putExtras(bundle);
				// NEW_TASK lets the detail activity start from a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}
}
