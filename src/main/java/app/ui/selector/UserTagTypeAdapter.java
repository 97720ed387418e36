/*
 * Lists tag types; each row shows the type's name above a wrapping Flexbox grid of its tags,
 * rendered by a ParentTagAdapter. The one selectedIds set from the constructor is passed to every
 * row's ParentTagAdapter and edited in place on each tap, so the caller reads the result from its
 * own set. A type's selectType decides the rule: "2" toggles tags independently and shows the more
 * label, while any other value keeps only the last tapped tag of that type selected.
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
 * 选择界面代码
 */
public class UserTagTypeAdapter extends RecyclerView.Adapter<UserTagTypeAdapter.TagTypeViewHolder> {

    public Context context;
    public List<UserTagType> tagTypes = new ArrayList<>();
    public TagTypeSelectListener tagTypeSelectListener;
    /**
     * Caller-owned set that is changed directly here; it holds tag ids, not list positions.
     */
    public Set<Integer> selectedIds;

    public UserTagTypeAdapter(Context context, List<UserTagType> tagTypes, Set<Integer> selectedIds){
        this.context = context;
        this.tagTypes = tagTypes;
        this.selectedIds =selectedIds;
    }

    /**
     * 所有分类装进recycleView里面
     */
    @Override
    @NonNull
    public TagTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // When the constructor got a null context, the parent's context is taken once and reused
        // by later binds.
        if(context==null){
            context = parent.getContext();
        }
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.v9_user_tag_type_item,parent,false);
        return new TagTypeViewHolder(view);
    }


    /**
     * item显示 所有tag父分类标签
     */
    @Override
    public void onBindViewHolder(@NonNull TagTypeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final UserTagType tagType = tagTypes.get(position);

        //标签横向排列，自动换行
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

        final ParentTagAdapter  adapter =  new ParentTagAdapter(context,tagType.getTags(),selectedIds);
        holder.tagRecyclerView.setLayoutManager(flexboxLayoutManager);
        holder.tagRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Log.i("tagType.getTags()",tagType.getTags().toString());


        //分类前面标签label
        holder.tagTypeTextView.setText(tagType.getName());

        if("2".equals(tagType.getSelectType())){
            holder.moreTextView.setVisibility(View.VISIBLE);
        }else{
            holder.moreTextView.setVisibility(View.GONE);
        }
        // Same null-safe comparison as the check above.
        final boolean singleSelect = "2".equals(tagType.getSelectType());

        //父分类标签点击事件
        adapter.setOnTagClickListener(new ParentTagAdapter.OnTagClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Log.i("tagType.mPositionSet", String.valueOf(selectedIds.toString()));
                Log.i("tagType.position type", String.valueOf(position)+","+tagType.getName());

                //父分类id
                Integer id = tagType.getTags().get(position).getId();
                // For type "2", only this id is toggled, and the type's other selected tags stay
                // as they are.
                if(singleSelect){
                    toggleTagAt(adapter,id);
                    return;
                }

                // 当前标签未选中时，先清除该分类下所有标签及其子标签的选中状态
                if (!selectedIds.contains(id)) {
                    // Runs only for an unselected tag. It removes every tag of this type and each
                    // tag's children, so after the toggle adds the new id it is the type's only
                    // selection: with tags 5 and 6 and 5 selected, tapping 6 leaves only 6.
                    // Tapping an already selected tag skips this step, and the toggle clears that
                    // tag.
                    for(UserTag tag0:tagType.getTags()){
                        selectedIds.remove(tag0.getId());
                        for(UserTag tag1:tag0.getChildren()){  //子分类操作
                            selectedIds.remove(tag1.getId());
                        }
                    }
                }
                toggleTagAt(adapter,id);

            }
        });
    }

    public void setTagTypeSelectListener(TagTypeSelectListener listener){
        this.tagTypeSelectListener = listener;
    }

    //外界调用接口实现
    public interface TagTypeSelectListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public int getItemCount() {
        // A null tag type list shows as an empty list instead of failing.
        return tagTypes!=null?tagTypes.size():0;
    }

    //ViewHolder自定义类
    public class TagTypeViewHolder extends RecyclerView.ViewHolder {

        public TextView tagTypeTextView;
        public RecyclerView tagRecyclerView;
        public TextView moreTextView;
        public CheckableLayout checkableLayout;
        public Set<Integer> selectedIds = new HashSet<>();

        public TagTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTypeTextView = itemView.findViewById(R.id.tag_type_tv);
            tagRecyclerView = itemView.findViewById(R.id.recycler_view);
            moreTextView = itemView.findViewById(R.id.user_tag_title_more);
        }
    }

    /**
     *  标签点击事件
     */
    private void toggleTagAt(ParentTagAdapter adapter, int position) {
        // The position argument carries a tag id from the callers above. The id is removed if
        // present and added otherwise, and then the child adapter redraws so its tags reflect the
        // shared set; both branches below end with the same refresh.
        Log.e("tag.position", String.valueOf(position));

        if(selectedIds.contains(position)){ //点击已选标签取消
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
