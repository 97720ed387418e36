/*
 * Shows UserTag chips in a RecyclerView whose checked state comes from a set of tag ids given by
 * the caller. onBindViewHolder checks each tag's id against selectedTagIds to choose the on or
 * default look, then sets the name and a gender icon. Only when a listener is present does it
 * attach a click handler that reports the holder's current adapter position. The adapter never
 * adds to or removes from selectedTagIds itself.
 */
package app.ui.selector;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class UserTagAdapter extends RecyclerView.Adapter<UserTagAdapter.UserTagViewHolder> {

    public List<UserTag> tags = new ArrayList<>();
    public Context context;
    public Set<Integer> selectedTagIds = new HashSet<>();
    public OnTagClickListener listener;

    public UserTagAdapter(Context context,
                          List<UserTag> tags,
                          Set<Integer> ids) {
        this.context = context;
        this.tags = tags;
        // The list and set are stored as given, not copied, so changes the caller makes to them,
        // and tags added by addTags, are shared.
        this.selectedTagIds = ids;
    }

    @Override
    public void onBindViewHolder(@NonNull UserTagAdapter.UserTagViewHolder holder, int position) {
        int id = tags.get(position).getId();
        Log.i("tag.positionSet id", selectedTagIds.toString() + "," + id);
        // Both branches set the checked state, background and text colour, so a reused holder
        // never keeps a previous tag's look.
        if (selectedTagIds.contains(id)) {
            holder.checkableLayout.setChecked(true);
            holder.checkableLayout.setBackground(context
                    .getResources()
                    .getDrawable(R.drawable.v9_user_tag_on_shape));
            holder.nameView.setTextColor(Color.parseColor("#8E5DA3"));
        } else {
            holder.checkableLayout.setChecked(false);
            holder.checkableLayout.setBackground(context
                    .getResources()
                    .getDrawable(R.drawable.v9_user_tag_shape));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
        }

        UserTag tag = tags.get(position);
        holder.nameView.setText(tag.getName());
        // Any name containing 男 gets user_tag_male and every other name gets user_tag_female; a
        // null name would throw NullPointerException.
        if (tag.getName().contains("男")) {
            holder.genderView.setImageResource(R.mipmap.user_tag_male);
        } else {
            holder.genderView.setImageResource(R.mipmap.user_tag_female);
        }
        Log.i("tag.click", String.valueOf(listener != null));
        // The handler is attached only if setOnTagClickListener was called before this bind; rows
        // bound earlier get no handler until they are rebound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than using the bound one, so it
                    // reflects moves since binding; it can be RecyclerView.NO_POSITION while a
                    // change is pending.
                    int pos = holder.getBindingAdapterPosition();
                    listener.onTagClick(holder.itemView, pos);
                    holder.checkableLayout.setChecked(true);
                }
            });
        }
    }

    @NonNull
    @Override
    public UserTagAdapter.UserTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the constructor got null, because binding also
        // needs it for drawables and colours.
        if (context == null) {
            context = parent.getContext();
        }
        View container = LayoutInflater.from(
                context)
                .inflate(R.layout.v10_user_tag_item3,
                        parent, false);
        return new UserTagViewHolder(container);
    }
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void addTags(List<UserTag> tags) {
        // Null or empty input is ignored; otherwise the tags are appended and the whole list is
        // redrawn.
        if (tags != null && tags.size() > 0) {
            this.tags.addAll(tags);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (tags != null) {
            return tags.size();
        }
        return 0;
    }

    public class UserTagViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ImageView genderView;

        public CheckableLayout checkableLayout;

        public UserTagViewHolder(@NonNull View itemView) {
            super(itemView);
            // 通过itemView.findViewById获取布局控件每一项的实例，比如textView = itemView.findViewById(...)
            genderView = itemView.findViewById(R.id.sex_iv);
            nameView = itemView.findViewById(R.id.alive_type_tv);
            checkableLayout = itemView.findViewById(R.id.root_layout);
        }
    }


    public interface OnTagClickListener {
        void onTagClick(View view, int pos);
    }
}
