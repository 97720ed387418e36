/*
 * Feeds a list view with calendar rows built from Course objects. Each row shows a title,
 * optionally prefixed by a city name, a month.day label cut from the start date, and a tag image
 * chosen by the course phase. getView inflates a row only when no recycled view is given and
 * caches its child views in a CalendarViewHolder stored as the view's tag. Every later call reuses
 * both, so each field that getView sets must be set again on every pass.
 */
package app.adapter4;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Course;

import org.apache.commons.lang.StringUtils;

public class CalendarAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final SimpleDateFormat dateFormat;
    /**
     * Replaced in the constructor by the caller's list object. Rows therefore follow that list's
     * contents after notifyDataSetChanged, and a null list makes getCount throw.
     */
    public List<Course> courses = new ArrayList<Course>();
    public Context context;

    public CalendarAdapter(Context context, List<Course> courses) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.courses = courses;
        dateFormat = new SimpleDateFormat("MM.dd");
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder holder = null;

        // Inflation and findViewById happen only for a fresh row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_calendar_item, null);
            holder = new CalendarViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
        }
        // A non-blank city name other than "--" is joined to the title with a hyphen, so city "A"
        // and title "B" show "A-B". A city of "--", blank or null shows the title alone.
        if (StringUtils.isNotBlank(courses.get(position).getCityNameSimp())) {
            holder.stateText.setText("--".equals(courses.get(position).getCityNameSimp()) ? courses.get(position).getTitle()
                            : courses.get(position).getCityNameSimp() + "-" + courses.get(position).getTitle());
        } else {
            holder.stateText.setText(courses.get(position).getTitle());
        }
        Log.i("startdate", courses.get(position).getStartdate().split(" ")[0]);
        // Takes the text before the first space and reads its second and third dash-separated
        // parts as month and day. A date part of the form year-03-07 gives "03.07"; a date part
        // with fewer than three parts throws ArrayIndexOutOfBoundsException.
        String month = courses.get(position).getStartdate().split(" ")[0].split("-")[1];
        String day = courses.get(position).getStartdate().split(" ")[0].split("-")[2];
        holder.dateText.setText(month + "." + day);
        // Phase "1" shows one drawable, and the six codes listed next show the other. Any other
        // phase, null included, hides the tag with INVISIBLE. That keeps the tag's space and also
        // clears a tag left visible on a recycled row.
        if ("1".equals(courses.get(position).getPhase())) {
            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setBackground(context.getResources().getDrawable(R.drawable.calender_new));
        } else if ("2".equals(courses.get(position).getPhase()) || "117".equals(courses.get(position).getPhase()) || "96".equals(courses.get(position).getPhase())
                        || "3".equals(courses.get(position).getPhase()) || "111".equals(courses.get(position).getPhase())
                        || "-201".equals(courses.get(position).getPhase())) {
            holder.tagImage.setVisibility(View.VISIBLE);
            holder.tagImage.setBackground(context.getResources().getDrawable(R.drawable.calender_hot));
        } else {
            holder.tagImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class CalendarViewHolder {
        public ImageView badgeImage;// 角标
        public ImageView bottomImage;
        public ImageView tagImage;// 最新、最热
        public LinearLayout bottomLayout;
        public TextView stateText; // 报名状态
        public TextView dateText;// 日期

        /**
         * Looks up the row's child views once per inflated row so later binds skip findViewById.
         */
        public CalendarViewHolder(View convertView) {
            bottomImage = (ImageView) convertView.findViewById(R.id.bottom_iv);
            tagImage = (ImageView) convertView.findViewById(R.id.tag_calender);
            bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            stateText = (TextView) convertView.findViewById(R.id.order_state_tvover);
            dateText = (TextView) convertView.findViewById(R.id.order_date);
        }
    }
}
