/*
 * Shows a single flat list of tags as checkable chips, using the v10 item layout, and draws each
 * one as selected or not from a set of tag ids owned by the caller. Clicks are passed on as
 * positions to an outside listener, which is expected to update the set; the adapter redraws from
 * the set when it is notified. A private helper can flip one id in the set, refresh a given
 * ChildTagAdapter and show the set in a toast.
 */
package app.ui.selector;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.ui.CheckableLayout;

public class TagSelectAdapter extends RecyclerView.Adapter<TagSelectAdapter.TagHolder> {
    public List<UserTag> tags = new ArrayList<>();

    public Context context;
    public OnTagClickListener listener;
    /**
     * The caller's set replaces this default in the constructor, so outside changes show up at the
     * next bind.
     */
    public Set<Integer> selectedIds = new HashSet<>();

    public TagSelectAdapter(Context context, List<UserTag> tags, Set<Integer> mPositionSet) {
        this.context = context;
        this.tags = tags;
        this.selectedIds = mPositionSet;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every bind reads drawables and colors through context, so it must not be null by then.
        if (context == null) {
            context = parent.getContext();
        }

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v10_user_tag_item, parent, false);
        return new TagHolder(itemView);
    }

    public class TagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public CheckableLayout checkLayout;

        public TagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.alive_type_tv);
            checkLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        Integer tagId = tags.get(position).getId();

        Log.i("tag.positionSet id", selectedIds.toString() + "," + tagId.intValue());

        // Tag ids, not positions, decide the look, so a selection still holds after the list is
        // reordered or more tags are added.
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
        // The click handler is set only when a listener exists at bind time; setting one later
        // affects a row only when it is bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so the listener gets the item's present
                    // index, not the one from when it was bound.
                    int position = holder.getBindingAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                    // Shows the checked state at once; the next bind redraws it from selectedIds,
                    // so it will be cleared if the listener did not add the id.
                    holder.checkLayout.setChecked(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null tag list is shown as an empty list.
        return tags != null ? tags.size() : 0;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加标签到适配器中
     */
    public void addTags(List<UserTag> _tags) {
        // Ignores null or empty input; otherwise appends to the list passed to the constructor and
        // redraws every row.
        if (_tags != null && _tags.size() > 0) {
            tags.addAll(_tags);
            notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Adds the value to selectedIds if it is missing and removes it if present, then refreshes the
     * given child adapter, which may share the same set.
     */
    private void toggleSelection(ChildTagAdapter childTagAdapter,int position) {
        Log.e("tag.position",String.valueOf(position));

        if (selectedIds.contains(position)){
            selectedIds.remove(position);
        }else {
            selectedIds.add(position);
        }
        if (selectedIds.size()==0){
            childTagAdapter.notifyDataSetChanged();
        }else {
            childTagAdapter.notifyDataSetChanged();
        }
        // Shows the full set after the change, for a quick check.
        Toast.makeText(context,selectedIds.toString(),Toast.LENGTH_SHORT).show();
    }
}
