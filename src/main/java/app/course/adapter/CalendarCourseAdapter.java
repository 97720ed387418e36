/*
 * Shows a list of Course objects in a RecyclerView, one row per course with its title, its start
 * date as month and day, and its teacher. onCreateViewHolder inflates the row layout, and
 * CalendarCourseHolder looks up the row's views once. onBindViewHolder then fills those views from
 * the course at the bound position. The list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.uc.UserAddress;

public class CalendarCourseAdapter extends RecyclerView.Adapter<CalendarCourseAdapter.CalendarCourseHolder>{
    public Context context;
    public List<Course> courses;
    public CalendarCourseAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    private View.OnClickListener emptyClickListener(UserAddress address) {
        return new View.OnClickListener() {
            public void onClick(View view) {
            }
        };
    }

    @Override
    public void onBindViewHolder(CalendarCourseAdapter.CalendarCourseHolder holder, @SuppressLint("RecyclerView") int position) {
        Course course = courses.get(position);
        holder.title.setText(course.getTitle());
        // The start date is cut at its first space, and the part before it is split on '-';
        // elements 1 and 2 are taken as month and day. A value shaped like "yyyy-03-07 10:00"
        // shows as 03月07日, with the zero padding kept. A date with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        String month = course.getStartdate().split(" ")[0].split("-")[1];
        String day = course.getStartdate().split(" ")[0].split("-")[2];
        holder.date.setText(month + "月" + day + "日");
        holder.teacher.setText(course.getTeacher());
        holder.itemView.setTag(position);
        // Even positions get a white background and odd ones a tinted one, which gives striped
        // rows. Both branches set a color, so a recycled row never keeps the previous row's
        // stripe.
        if (position % 2 == 0) {
            holder.detailLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.detailLayout.setBackgroundColor(Color.parseColor("#FFF5ED"));
        }
    }

    @Override
    public CalendarCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_calendar_course_item, parent, false);

        return new CalendarCourseHolder(v);
    }

    public int getItemCount() {
        return this.courses.size();
    }

    /**
     * Holds the three text views and the row layout, so binding does no view lookups.
     */
    public static class CalendarCourseHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView date;
        public TextView teacher;
        public RelativeLayout detailLayout;
        public CalendarCourseHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.name_tv);
            this.date = (TextView) v.findViewById(R.id.date_tv);
            this.teacher = (TextView) v.findViewById(R.id.teacher_tv);
            this.detailLayout = (RelativeLayout) v.findViewById(R.id.toDetail);
        }
    }
}
