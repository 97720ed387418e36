/*
 * Shows XxCourseCategory items as title chips in a RecyclerView. A category whose getIsChecked()
 * is true gets a purple background and white text, and the others are drawn gray. A tap on a row
 * passes its position to the OnCategoryClickListener that the host registers through
 * setOnCategoryClickListener. The adapter never changes any category's checked flag, so the host
 * must update the list and notify the adapter before the highlight moves.
 */
package app.adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.XxCourseCategory;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class CourseCategoryAdapter extends RecyclerView.Adapter<CourseCategoryAdapter.CategoryViewHolder> {
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so the host changes
     * this list and then notifies the adapter.
     */
    public List<XxCourseCategory> categories;
    public Context context;
    /**
     * Universal Image Loader options: a loading drawable while fetching, a placeholder for an
     * empty URI or a failed load, and caching in memory and on disk.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    public OnCategoryClickListener listener;
    public CourseCategoryAdapter(Context context,List<XxCourseCategory> categories) {
        this.context = context;
        this.categories = categories;
        // 初始化图片加载选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Static accessor that the anonymous listeners below use to reach the adapter's context.
     */
    public static Context getContext(CourseCategoryAdapter adapter) {
        return adapter.context;
    }

    /**
     * Reads the field at call time, so a click gets whatever listener is registered at that
     * moment.
     */
    public static OnCategoryClickListener getListener(CourseCategoryAdapter adapter) {
        return adapter.listener;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView coverView;
        public TextView titleView;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row gets the parent's layout
        // params and RecyclerView does the attaching itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_offline_course_category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        XxCourseCategory category = categories.get(position);
        holder.titleView.setText(category.getXyName());
        // Stores the bind position as the row's tag.
        holder.itemView.setTag(position);
        // Both branches set both the text color and the background, because a recycled holder
        // keeps the style of the item it showed last.
        if(category.getIsChecked()){
            holder.titleView.setTextColor(context.getResources().getColor(R.color.v9_default_white));
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.v9_btn_purple_shape));
        }
        else{
            holder.titleView.setBackground(context.getResources().getDrawable(R.drawable.v9_btn_gray_15_shape));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.v9_default_color));
        }

        Log.i("item.position",String.valueOf(position));
        // A click listener is installed only if one was registered before this bind; rows bound
        // earlier get it only when they are bound again.
        if(listener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the click happens, and the position passed on
                    // is the one captured when the row was bound.
                    getListener(CourseCategoryAdapter.this).onItemClick(position);
                }
            });
        }

    }

    /**
     * Takes effect for rows bound after this call.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Size of the held list; an empty list shows no rows.
        return categories.size();
    }

    public interface OnCategoryClickListener{
        public void onItemClick(int position);
    }

    /**
     * 点击列表每一行的事件处理
     *
     */
    public final View.OnClickListener createClickListener(XxCourseCategory category,CategoryViewHolder holder) {
        // Builds a listener that runs a network check and a guest check and then restyles the
        // given holder's title as selected. Each failed check shows a toast and stops.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the no_network toast is shown and nothing else happens.
                if (!NetworkUtils.isNetworkAvailable(getContext(CourseCategoryAdapter.this))) {
                    Toast.makeText(getContext(CourseCategoryAdapter.this),getContext(CourseCategoryAdapter.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests see the login warning and are sent to V9LoginByWxActivity instead of
                // getting the selected style.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(CourseCategoryAdapter.this),getContext(CourseCategoryAdapter.this).getResources().getString(R.string.activity_login_warning) , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(CourseCategoryAdapter.this), V9LoginByWxActivity.class);
                    getContext(CourseCategoryAdapter.this).startActivity(intent);
                    return;
                }

                 // Only the view is restyled and the category's flag stays as it was, so the next
                 // bind of this holder restores the style from getIsChecked().
                 holder.titleView.setTextColor(getContext(CourseCategoryAdapter.this).getResources().getColor(R.color.v9_default_color));
                 holder.titleView.setBackground(getContext(CourseCategoryAdapter.this).getResources().getDrawable(R.drawable.v9_btn_purple_shape_on));

            }
        };
    }

}
