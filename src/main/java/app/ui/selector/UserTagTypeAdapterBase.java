/*
 * Lists tag types like UserTagTypeAdapter, but hides each row's type name and leaves the more
 * label untouched. Each row binds a wrapping Flexbox grid of its tags through a ParentTagAdapter
 * that receives the caller's selectedIds set. Taps edit that set in place: selectType "2" toggles
 * each tag independently, while any other type clears all its tags and their children before
 * selecting the newly tapped tag.
 */
package app.ui.selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import net.syrivik.mima96.domain.uc.UserTagType;
import net.syrivik.mima96.ui.CheckableLayout;

/**
 * 标签分类列表适配器（不显示分类名称）
 */
public class UserTagTypeAdapterBase extends RecyclerView.Adapter<UserTagTypeAdapterBase.TagTypeBaseViewHolder> {

    public Context context;
    public List<UserTagType> tagTypes = new ArrayList<>();
    public TagSelectListener tagSelectListener;
    /**
     * Caller-owned set of selected tag ids, passed to every child adapter and changed in place.
     */
    public Set<Integer> selectedIds;

    public UserTagTypeAdapterBase(Context context, List<UserTagType> tagTypes,Set<Integer> selectedIds){
        this.context = context;
        this.tagTypes = tagTypes;
        this.selectedIds =selectedIds;
    }

    @Override
    @NonNull
    public TagTypeBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // Falls back to the parent's context when none was given, and keeps it for later binds.
        if(context==null){
            context = parent.getContext();
        }

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.v9_user_tag_type_item,parent,false);
        return new TagTypeBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagTypeBaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        UserTagType tagType = tagTypes.get(position);

        // Rebuilt on each bind so that recycled rows pick up the current type's tags and click
        // listener.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        final ParentTagAdapter  adapter =  new ParentTagAdapter(context,tagType.getTags(),selectedIds);
        holder.tagRecyclerView.setLayoutManager(flexboxLayoutManager);
        holder.tagRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.i("tagType.getTags()",tagType.getTags().toString());

        // The row layout is the same one UserTagTypeAdapter inflates, so the name view exists and
        // is hidden here.
        holder.tagTypeTextView.setVisibility(View.GONE);//隐藏分类名称

        final boolean singleSelect = "2".equals(tagType.getSelectType());
        //标签点击事件
        adapter.setOnTagClickListener(new ParentTagAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("tagType.mPositionSet", String.valueOf(selectedIds.toString()));
                Log.i("tagType.position type", String.valueOf(position)+","+tagType.getName());
                Integer id = tagType.getTags().get(position).getId();
                // For type "2", only this id is toggled.
                if(singleSelect){
                    toggleTagAt(adapter,id);
                    return;
                }

                // 当前标签未选中时，先清除该分类下所有标签及其子标签的选中状态
                if (!selectedIds.contains(id)) {
                    // Runs only when the tapped tag is unselected. It clears this type's tags and
                    // their children so that, once the toggle adds the id, it is the type's only
                    // selection: with tags 3 and 4 and 3 selected, tapping 4 leaves just 4.
                    for(UserTag tag0:tagType.getTags()){
                        selectedIds.remove(tag0.getId());
                        for(UserTag tag1:tag0.getChildren()){
                            selectedIds.remove(tag1.getId());
                        }
                    }
                }
                toggleTagAt(adapter,id);

            }
        });
    }

    public void setTagSelectListener(TagSelectListener listener){
        this.tagSelectListener = listener;
    }

    //-------- 调用接口
    public interface TagSelectListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return tagTypes!=null?tagTypes.size():0;
    }


    //----- 自定义类
    public class TagTypeBaseViewHolder extends RecyclerView.ViewHolder {

        public TextView tagTypeTextView;
        public RecyclerView tagRecyclerView;
        public TextView moreTextView;
        public CheckableLayout checkableLayout;
        public Set<Integer> selectedIds = new HashSet<>();

        public TagTypeBaseViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTypeTextView = itemView.findViewById(R.id.tag_type_tv);
            tagRecyclerView = itemView.findViewById(R.id.recycler_view);
            moreTextView = itemView.findViewById(R.id.user_tag_title_more);
        }
    }

    public final void toggleTagAt(ParentTagAdapter adapter, int position) {
        // Toggles a tag id, passed as position, in the shared set and then redraws the child
        // adapter; the empty-set branch and the normal path refresh the same way.
        Log.e("tag.position", String.valueOf(position));
        if(selectedIds.contains(position)){
            selectedIds.remove(position);
        }else {
            selectedIds.add(position);
        }

        if(selectedIds.size()==0){
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
