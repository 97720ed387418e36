/*
 * Shows a fixed array of string labels as a single-choice list in a RecyclerView. selectedPosition
 * holds the chosen index, or -1 for none. onBindViewHolder draws that row with a purple background
 * and bold purple text and the rest gray with normal black text, and it routes each click to
 * onItemClicked. onItemClicked redraws the old and new rows, moves the selection and reports the
 * index to the listener set with setListener, if there is one.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserAddress;

public class StringFilterAdapter extends RecyclerView.Adapter<StringFilterAdapter.StringFilterHolder>{
    public Context context;
    public String[] labels;
    /**
     * -1 means nothing is selected; the three-argument constructor can preselect an index into
     * labels.
     */
    public int selectedPosition = -1;
    public StringFilterAdapter.StringFilterListener listener;

    public interface StringFilterListener {
        void onItemSelected(int position);
    }

    public StringFilterAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    public StringFilterAdapter(Context context, String[] labels, int selectedPosition) {
        this.context = context;
        this.labels = labels;
        this.selectedPosition = selectedPosition;
    }

    private View.OnClickListener emptyClickListener(UserAddress address) {
        return new View.OnClickListener() {
            public void onClick(View view) {
            }
        };
    }

    /**
     * notifyItemChanged only schedules rebinds, which run after selectedPosition has moved. The
     * previously selected row therefore redraws unselected, and the clicked row redraws selected.
     * Re-clicking the selected row leaves it selected.
     */
    public final void onItemClicked(int position, StringFilterHolder holder, View view) {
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
    public void onBindViewHolder(StringFilterAdapter.StringFilterHolder holder, @SuppressLint("RecyclerView") int position) {
        String label = labels[position];
        holder.title.setText(label);
        holder.itemView.setTag(position);

        // Typeface is set in both branches, so a recycled holder that was bold for the selected
        // label becomes normal again for other labels.
        if (selectedPosition == position) {
            holder.detailLayout.setBackground(context.getDrawable(R.drawable.v10_btn_light_purple_shape));
            holder.title.setTextColor(context.getResources().getColor(R.color.v9_calendar_purple));
            holder.title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.detailLayout.setBackground(context.getDrawable(R.drawable.v10_btn_light_gray_shape));
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.title.setTypeface(null, Typeface.NORMAL);
        }
        // The lambda keeps this bind's position, hence the @SuppressLint on the parameter. This
        // holds because the label array is never resized through the adapter.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, holder, view));
    }

    @Override
    public StringFilterAdapter.StringFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_filter_item, parent, false);

        return new StringFilterHolder(v);
    }

    public void setListener(StringFilterListener listener) {
        this.listener = listener;
    }


    /**
     * The row count is the array length, so an empty array shows no rows.
     */
    public int getItemCount() {
        return labels.length;
    }

    /**
     * Finds the label and its container in v9_filter_item, the layout this adapter inflates for
     * every row.
     */
    public static class StringFilterHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout detailLayout;
        public StringFilterHolder(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.name_tv);
            this.detailLayout = (LinearLayout) v.findViewById(R.id.toAlbumDetail);
        }
    }

}
