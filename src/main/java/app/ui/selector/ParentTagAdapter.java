/*
 * Shows parent tags as checkable chips. Under a selected or clicked parent it opens a wrapping
 * grid of its child tags, served by a new ChildTagAdapter. The parent and child adapters share one
 * set of selected ids, so selecting a child and selecting a parent change the same set. A click on
 * a parent goes to the outside listener; a click on a child is handled here. In a group, at most
 * one child id is kept in the set, and each child click refreshes the child list and shows the
 * current set in a toast.
 */
package app.ui.selector;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserTag;
import net.syrivik.mima96.ui.CheckableLayout;

public class ParentTagAdapter extends RecyclerView.Adapter<ParentTagAdapter.ParentTagHolder> {
    public List<UserTag> tags = new ArrayList<>();

    public Context context;
    public OnTagClickListener listener;
    /**
     * Holds parent and child tag ids together. The constructor stores the caller's set, and the
     * same set object is handed on to every ChildTagAdapter.
     */
    public Set<Integer> selectedIds = new HashSet<>();

    public ParentTagAdapter(Context context, List<UserTag> tags, Set<Integer> mPositionSet) {
        this.context = context;
        this.tags = tags;
        this.selectedIds = mPositionSet;
    }

    @NonNull
    @Override
    public ParentTagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resources are read through context on every bind, so a null context is filled from the
        // parent view before any bind.
        if (context == null) {
            context = parent.getContext();
        }

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.v9_user_tag_item, parent, false);
        return new ParentTagHolder(itemView);
    }

    public class ParentTagHolder extends RecyclerView.ViewHolder {
        public TextView tagText;
        public RecyclerView childList;
        public LinearLayout childContainer;

        public CheckableLayout checkLayout;

        public ParentTagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.alive_type_tv);
            checkLayout = itemView.findViewById(R.id.root_layout);
            childList = itemView.findViewById(R.id.recycler_view);
            childContainer = itemView.findViewById(R.id.item_list_ll);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ParentTagHolder holder, int position) {
        Integer tagId = tags.get(position).getId();

        Log.i("tag.positionSet id", selectedIds.toString() + "," + tagId.intValue());

        // A parent whose id is in the set is drawn as selected and has its child grid opened and
        // rebuilt; otherwise the grid is hidden, so recycled rows don't keep another parent's
        // children.
        if (selectedIds.contains(tagId)) {
            holder.checkLayout.setChecked(true);
            holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.v9_user_tag_on_shape));
            holder.tagText.setTextColor(Color.parseColor("#8E5DA3"));
            holder.childContainer.setVisibility(View.VISIBLE);
            bindChildTags(holder, tags.get(position));
        } else {
            holder.checkLayout.setChecked(false);
            holder.tagText.setBackground(context.getResources().getDrawable(R.drawable.v9_user_tag_shape));
            holder.tagText.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            holder.childContainer.setVisibility(View.GONE);
        }

        UserTag parentTag = tags.get(position);

        holder.tagText.setText(parentTag.getName());

        Log.i("tag.click", String.valueOf(listener != null));
        Log.i("tag.click.children", String.valueOf(parentTag.getChildren().size()));
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's position at click time, which stays right if rows have
                    // moved since the bind.
                    int position = holder.getBindingAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                    holder.checkLayout.setChecked(true);

                    // 展示子标签
                    if (parentTag.getChildren().size() > 0) {
                        holder.childContainer.setVisibility(View.VISIBLE);
                        bindChildTags(holder, parentTag);

                        Log.i("tagType.getTags()", parentTag.getChildren().toString());
                    }


                }
            });
        }
    }

    /**
     * Builds a new child adapter and layout manager on each call, so the grid always shows the
     * current children of the tag and the current state of the shared set.
     */
    private void bindChildTags(ParentTagHolder holder, UserTag parentTag) {
        // Row direction with wrapping and start alignment lays the child chips out left to right
        // and moves to a new line when the width runs out.
        FlexboxLayoutManager linearLayoutManager=new FlexboxLayoutManager(context);
        linearLayoutManager.setFlexDirection(FlexDirection.ROW);
        linearLayoutManager.setFlexWrap(FlexWrap.WRAP);
        linearLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        ChildTagAdapter childTagAdapter = new ChildTagAdapter(context, parentTag.getChildren(), selectedIds);
        holder.childList.setLayoutManager(linearLayoutManager);
        holder.childList.setAdapter(childTagAdapter);
        childTagAdapter.notifyDataSetChanged();
        childTagAdapter.setOnTagClickListener(new ChildTagAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 判断如果只能选中一个，否则可以选多个
                boolean isMultipleChoice = false;
                Log.i("tagType.mPositionSet", String.valueOf(selectedIds.toString()));
                Log.i("tagType.position type", String.valueOf(position) + "," + parentTag.getName());
                // The child's index in the list is turned into its id, because the shared set keys
                // on ids, not positions.
                Integer tagId = parentTag.getChildren().get(position).getId();
                if (isMultipleChoice) {
                    toggleTagSelection(childTagAdapter, tagId);
                } else {
                    // 单选：未选中时先清除同组其他子标签
                    if (!selectedIds.contains(tagId)) {
                        // Single choice: when a child that is not yet selected is clicked, every
                        // sibling id is removed first. For example, with children 5, 6 and 7 and
                        // the set {1, 5}, clicking 6 leaves {1} and the toggle then makes it {1,
                        // 6}. Clicking 6 again skips this loop, and the toggle removes it, giving
                        // {1}.
                        for (UserTag ut : parentTag.getChildren()) {
                            selectedIds.remove(ut.getId());
                        }
                    }
                    // Runs after the clearing loop so the clicked id is added to a group that has
                    // no other child left in the set.
                    toggleTagSelection(childTagAdapter, tagId);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags != null ? tags.size() : 0;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加标签到适配器中
     */
    public void addTags(List<UserTag> _tags) {
        // Null or empty input does nothing; otherwise the tags go onto the list object given to
        // the constructor and all rows are redrawn.
        if (_tags != null && _tags.size() > 0) {
            tags.addAll(_tags);
            notifyDataSetChanged();
        }
    }

    public interface OnTagClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Flips the given value in the shared set: it is removed if present and added if not. The
     * value is a tag id, though the parameter is named position.
     */
    private void toggleTagSelection(ChildTagAdapter childTagAdapter, int position) {
        Log.e("tag.position", String.valueOf(position));

        // The int is boxed to Integer, so contains and remove look up the element itself, not an
        // index.
        if (selectedIds.contains(position)) {
            selectedIds.remove(position);
        } else {
            selectedIds.add(position);
        }
        if (selectedIds.size() == 0) {
            childTagAdapter.notifyDataSetChanged();
        } else {
            childTagAdapter.notifyDataSetChanged();
        }
        // Shows the whole shared set after the change, parent and child ids together.
        Toast.makeText(context, selectedIds.toString(), Toast.LENGTH_SHORT).show();
    }
}
