/*
 * Supplies list rows for course groups, each showing the group name, activity title, date range,
 * address and enrollment time. Tapping a row's detail area opens ActivityGroupDetailActivity for
 * that group, passing the group number and activity id as extras. Row views are recycled through a
 * holder kept in each view's tag.
 */
package app.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.ActivityGroupDetailActivity;
import net.syrivik.mima96.domain.course.CourseGroup;

public class GroupAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public Context context;
    public List<CourseGroup> items = new ArrayList();

    public GroupAdapter(Context context, List<CourseGroup> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_group_list_item, viewGroup, false);
            holder = new GroupViewHolder();
            holder.detailLayout = view.findViewById(R.id.detail_ll);
            holder.name = view.findViewById(R.id.group_name);
            holder.title = view.findViewById(androidx.media.R.id.title);
            holder.place = view.findViewById(R.id.place);
            holder.enrollTime = view.findViewById(R.id.enroll_time);
            holder.startDate = view.findViewById(R.id.start_date);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        final CourseGroup item = items.get(position);
        holder.name.setText(item.getGroupName());
        holder.title.setText(item.getActTitle());
        // Keeps only the text before the first space of each date; for example, "A B" and "C D"
        // display as "A - C".
        holder.startDate.setText(item.getStartdate().split(" ")[0] + " - " + item.getEnddate().split(" ")[0]);
        holder.place.setText(item.getAddress());
        holder.enrollTime.setText(item.getCreatedAt());
        // A fresh listener is set on every bind and replaces the previous item's one, so a
        // recycled row always opens the item it currently shows.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(GroupAdapter.this), ActivityGroupDetailActivity.class);
                // The extras are read under the keys groupNo and activityId, so renaming them here
                // must match the detail screen.
                intent.putExtra("groupNo", item.getGroupNo());
                intent.putExtra("activityId", item.getActId());
                getContext(GroupAdapter.this).startActivity(intent);
            }

        });
        return view;
    }

    /**
     * Static accessor that the anonymous click listener uses to reach the adapter's context.
     */
    public static Context getContext(GroupAdapter adapter) {
        return adapter.context;
    }

    public static class GroupViewHolder {

        public TextView description;
        public LinearLayout detailLayout;
        public TextView enrollTime;
        public TextView name;
        public TextView note;
        public TextView place;
        public TextView remark;
        public TextView startDate;
        public TextView title;

        /**
         * Static accessors for a holder's name view.
         */
        public static TextView getName(GroupViewHolder holder) {
            return holder.name;
        }

        public static void setName(GroupViewHolder holder, TextView name) {
            holder.name = name;
        }
    }
}
