/*
 * Shows one flat list of tags as checkable chips with the v10 item4 layout, marking each as
 * selected from a caller-owned set of tag ids. Binding reads the set, styles the chip, sets its
 * name and, when a listener is present, sends clicks to it by position. The public toggleSelection
 * lets outside code flip one id in the same set and refresh a ChildTagAdapter, which draws its
 * rows from the set passed to it.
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

public class TagSelectAdapterAlt extends RecyclerView.Adapter<TagSelectAdapterAlt.AltTagHolder> {
    public List<UserTag> tags = new ArrayList<>();

    public Context context;
    public OnTagClickListener listener;
    /**
     * The caller's set is stored in the constructor, so the caller and this adapter see the same
     * selection.
     */
    public Set<Integer> selectedIds = new HashSet<>();

    public TagSelectAdapterAlt(Context context, List<UserTag> tags, Set<Integer> mPositionSet) {
        this.context = context;
        this.tags = tags;
        this.selectedIds = mPositionSet;
    }

    @NonNull
    @Override
    public AltTagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context because binding needs resources and must not find
        // context null.
        if (context == null) {
            context = parent.getContext();
        }

        // The layout must contain views with the ids alive_type_tv and root_layout, as the holder
        // looks them up by those ids.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v10_user_tag_item4, parent, false);
        return new AltTagHolder(itemView);
    }

    public class AltTagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;

        public CheckableLayout checkLayout;

        public AltTagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.alive_type_tv);
            checkLayout = itemView.findViewById(R.id.root_layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AltTagHolder holder, int position) {
        Integer tagId = tags.get(position).getId();

        Log.i("tag.positionSet id", selectedIds.toString() + "," + tagId.intValue());

        // Selection is judged by tag id in the shared set, so the mark follows the tag and not its
        // place in the list.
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
        // Rows bound while no listener was set get no click handler until they are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the click happens, which stays right after
                    // earlier items are inserted or removed.
                    int position = holder.getBindingAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                    holder.checkLayout.setChecked(true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null tags give a count of zero rather than an error.
        return tags != null ? tags.size() : 0;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加标签到适配器中
     */
    public void addTags(List<UserTag> _tags) {
        // Null or empty input leaves the list and the rows unchanged; otherwise the tags are
        // appended to the list given to the constructor and the whole list is redrawn.
        if (_tags != null && _tags.size() > 0) {
            tags.addAll(_tags);
            notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Flips the value in selectedIds: the int is boxed to Integer, so the element itself is
     * removed if present and added if not. For example, with {3, 8}, a call with 8 gives {3} and a
     * second call gives {3, 8} again.
     */
    public final void toggleSelection(ChildTagAdapter childTagAdapter,int position) {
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
        // Shows the set after the change in a short toast.
        Toast.makeText(context,selectedIds.toString(),Toast.LENGTH_SHORT).show();
    }
}
