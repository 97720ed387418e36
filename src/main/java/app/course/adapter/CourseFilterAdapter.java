/*
 * Shows CourseBean names as a single-choice list in a RecyclerView. selectedPosition holds the
 * chosen row, or -1 for none. onBindViewHolder draws that row with the purple shape and text color
 * and every other row gray with black text, and it routes each row's click to onItemClicked.
 * onItemClicked redraws the old and new rows, moves selectedPosition and reports the position to
 * the listener set with setListener, if there is one.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.uc.UserAddress;

public class CourseFilterAdapter extends RecyclerView.Adapter<CourseFilterAdapter.CourseFilterHolder>{
    public Context context;
    public List<CourseBean> courses;
    /**
     * -1 means no row is selected; the three-argument constructor can preselect a row instead.
     */
    public int selectedPosition = -1;

    public CourseFilterListener listener;

    /**
     * Receives the adapter position of the row that was just clicked, after selectedPosition has
     * already moved to it.
     */
    public interface CourseFilterListener {
        void onItemSelected(int position);
    }

    public CourseFilterAdapter(Context context, List<CourseBean> courses) {
        this.context = context;
        this.courses = courses;
    }

    public CourseFilterAdapter(Context context, List<CourseBean> courses, int selectedPosition) {
        this.context = context;
        this.courses = courses;
        this.selectedPosition = selectedPosition;
    }

    /**
     * notifyItemChanged only schedules a rebind, so by the time both rows are rebound,
     * selectedPosition already holds the new index. The old row then redraws gray and the new one
     * purple. Clicking the selected row again just rebinds it, and it stays selected.
     */
    public final void onItemClicked(int position, CourseFilterHolder holder, View view) {
        Log.i("itemView.selectPosition",String.valueOf(selectedPosition));
        Log.i("itemView.position",String.valueOf(position));
        notifyItemChanged(selectedPosition); // 将之前选中的项取消选中状态
        holder.itemView.setSelected(true); // 选中当前项
        selectedPosition = position;
        notifyItemChanged(position);

        if (listener != null) {
            listener.onItemSelected(position);
        }

    }

    @Override
    public void onBindViewHolder(CourseFilterAdapter.CourseFilterHolder holder, @SuppressLint("RecyclerView") int position) {
        CourseBean course = courses.get(position);
        holder.title.setText(course.getName());
        holder.itemView.setTag(position);

        // The selected and unselected branches both set the background and text color, so a
        // recycled holder never keeps another row's highlight.
        if (selectedPosition == position) {
            holder.detailLayout.setBackground(context.getDrawable(R.drawable.v10_btn_light_purple_shape));
            holder.title.setTextColor(context.getResources().getColor(R.color.v9_calendar_purple));

        } else {
            holder.detailLayout.setBackground(context.getDrawable(R.drawable.v10_btn_light_gray_shape));
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The lambda keeps the position from this bind, which is why the parameter carries
        // @SuppressLint("RecyclerView"). If items are inserted or removed without a rebind, a
        // click reports the old index.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, holder, view));
    }

    @Override
    public CourseFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_filter_item, parent, false);

        return new CourseFilterHolder(v);
    }

    public void setListener(CourseFilterListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a listener whose click does nothing; the address argument is not read.
     */
    public final View.OnClickListener emptyClickListener(final UserAddress address) {
        return new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
    }

    public int getItemCount() {
        return this.courses.size();
    }

    /**
     * Holds the label and its container from v9_filter_item, the same layout and ids that
     * StringFilterAdapter uses.
     */
    public static class CourseFilterHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout detailLayout;
        public CourseFilterHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.name_tv);
            this.detailLayout = (LinearLayout) v.findViewById(R.id.toAlbumDetail);
        }
    }

}
