/*
 * Supplies list rows for course group achievements, one row per entry, reusing recycled row views
 * through a holder stored in each view's tag. Each row shows the student name, paid amount, leader
 * award, activity info, one of two fixed labels for coupon use, and the creation time.
 */
package app.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.course.CourseGroupAchievement;

public class AchievementAdapter extends BaseAdapter {

    public com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;

    public List<CourseGroupAchievement> items = new ArrayList();
    public Context context;
    public final LayoutInflater inflater;

    public AchievementAdapter(Context context, List<CourseGroupAchievement> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Keeps the caller's list itself and replaces the initial ArrayList, so later edits to
        // that list show after notifyDataSetChanged.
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        AchievementViewHolder holder;
        // A null view means no recycled row is available; otherwise its tag already holds the
        // holder built in this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_group_achievement_list_item, viewGroup, false);
            holder = new AchievementViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.actInfo = view.findViewById(R.id.act_info);
            holder.amount = view.findViewById(R.id.amount);
            holder.useCoupon = view.findViewById(R.id.use_coupon);
            // The time view is looked up with the id from androidx.media's R class rather than the
            // app's own.
            holder.time = view.findViewById(androidx.media.R.id.time);
            holder.reward = view.findViewById(R.id.reward);
            view.setTag(holder);
        } else {
            holder = (AchievementViewHolder) view.getTag();
        }

        final CourseGroupAchievement item = items.get(position);
        holder.name.setText(item.getStuName());
        // Values are shown unformatted after the currency sign; for example, amount 12.5 shows as
        // ¥12.5 and award 3 as +¥3.
        holder.amount.setText("¥" + item.getAmount());
        holder.reward.setText("+¥" + item.getLeaderAward());
        holder.actInfo.setText(item.getActInfo());
        // Coupon use picks the first label, and a new purchase picks the second.
        holder.useCoupon.setText(item.getUseCoupon() ? "名额抵扣" : "新购");
        holder.time.setText(item.getCreatedAt());
        return view;
    }

    public static class AchievementViewHolder {

        public TextView amount;
        public TextView name;
        public TextView reward;
        public TextView time;
        public TextView actInfo;

        public TextView useCoupon;
    }
}
