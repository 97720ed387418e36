/*
 * Shows a flat list of child tags as checkable chips whose look is drawn from the shared set of
 * selected ids. Each bind reads the tag's id, styles the chip as selected or not by whether the
 * set holds that id, and fills in the name. Clicks go to an outside listener, which changes the
 * set. The adapter itself only redraws what the set says on the next bind.
 */
package app.ui.selector;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.ui.CheckableLayout;

public class ChildTagAdapter extends RecyclerView.Adapter<ChildTagAdapter.ChildTagHolder> {
    public List<UserTag> tags = new ArrayList<>();

    public Context context;
    public OnTagClickListener listener;
    /**
     * Ids of the selected tags. The constructor swaps in the caller's set, so ids added or removed
     * by the code that built this adapter show up here on the next bind.
     */
    public Set<Integer> selectedIds = new HashSet<>();

    public ChildTagAdapter(Context context, List<UserTag> tags, Set<Integer> mPositionSet) {
        this.context = context;
        this.tags = tags;
        this.selectedIds = mPositionSet;
    }

    @NonNull
    @Override
    public ChildTagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // onBindViewHolder reads resources through context, so a null context is replaced by the
        // parent's before any row is bound.
        if (context == null) {
            context = parent.getContext();
        }

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v9_user_tag_item, parent, false);
        return new ChildTagHolder(itemView);
    }

    public class ChildTagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public RecyclerView childList;
        public CheckableLayout checkLayout;

        public ChildTagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.alive_type_tv);
            checkLayout = itemView.findViewById(R.id.root_layout);
            childList = itemView.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ChildTagHolder holder, int position) {
        Integer tagId = tags.get(position).getId();

        Log.i("tag.positionSet id", selectedIds.toString() + "," + tagId.intValue());

        // The selected look is chosen only by membership of the tag id in selectedIds, never by
        // position, so the same tag stays selected after the list is reordered.
        if (selectedIds.contains(tagId)) {
            holder.checkLayout.setChecked(true);
            holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.v9_user_tag_on_shape));
            holder.tagText.setTextColor(Color.parseColor("#8E5DA3"));
        } else {
            holder.checkLayout.setChecked(false);
            holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.v9_user_tag_shape));
            holder.tagText.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        }

        UserTag parentTag = tags.get(position);

        holder.tagText.setText(parentTag.getName());

        Log.i("tag.click", String.valueOf(listener != null));
        // The click handler is attached only if a listener was set when this row was bound; a
        // listener set later reaches a row only when that row is bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the holder for its current position at click time instead of using the
                    // bound position, so the index stays right after items shift.
                    int position = holder.getBindingAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                    // Marks the row checked at once for feedback; the look is set again from
                    // selectedIds on the next bind.
                    holder.checkLayout.setChecked(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return tags != null ? tags.size() : 0;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加标签到适配器中
     */
    public void addTags(List<UserTag> _tags) {
        // Null or empty input is ignored. Otherwise the tags are appended to the same list object
        // given to the constructor, and every row is redrawn.
        if (_tags != null && _tags.size() > 0) {
            tags.addAll(_tags);
            notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onItemClick(View view, int position);
    }
}
