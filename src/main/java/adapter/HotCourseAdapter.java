/*
 * Shows a ranked list of courses in a RecyclerView. Each holder is created from search_hot_item,
 * and each bind loads the cover, sets the rank badge and the title, and sets a click listener on
 * the whole item. The first three positions show an image badge, and every later position shows
 * its rank as text. A click checks the network, then opens the course detail screen with the
 * course id or shows a toast.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 首页热门Adapter
 */
public class HotCourseAdapter extends RecyclerView.Adapter<HotCourseAdapter.HotCourseHolder> {
    /**
     * The caller's list is used directly, so its size and order at bind time decide what is shown.
     */
    public List<Course> courses;
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    
    
    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param courses    List 业务实体
     */
    public HotCourseAdapter(final Context context, final List<Course> courses) {
        this.context = context;
        this.courses = courses;
        // A missing cover URL and a failed load both show the placeholder, while the loading
        // drawable shows during the download; results are cached in memory and on disk.
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                                            .showImageForEmptyUri(R.drawable.placeholder)
                                            .showImageOnFail(R.drawable.placeholder)
                                            .cacheInMemory(true)
                                            .cacheOnDisc(true)
                                            .build();
    }

    /**
     * 绑定控件
     * 视图持有者，相当于ListView的ViewHolder
     */
    public static class HotCourseHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public ImageView numberImage;
        public TextView titleText;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * Child views are looked up once per holder; recycled holders reuse these references on
         * every bind.
         */
        public HotCourseHolder(final View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.number_tv);
            numberImage = itemView.findViewById(R.id.number_iv);
            titleText = itemView.findViewById(R.id.title_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            detailLayout = itemView.findViewById(R.id.toDetail);
        }
    }
    
    /**
     * 获取列表条目个数
     *
     * @return 列表条目个数
     */
    @Override
    public int getItemCount() {
        return this.courses.size();
    }

    /**
     * 创建视图持有者
     *
     * @param parent   父视图
     * @param viewType view type
     * @return 视图持有者
     */
    @Override
    public HotCourseHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the parent's context and attachToRoot false, as RecyclerView adds the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_hot_item, parent, false);
        return new HotCourseHolder(view);
    }

    /**
     * 给各个控件绑定数据
     *
     * @param holder    view holder
     * @param position  item index
     */
    @Override
    public void onBindViewHolder(final HotCourseHolder holder, final int position) {
        final Course course = this.courses.get(position);

        //载入图片
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(course.getCover(), holder.photoView, imageOptions);

        // Holders are recycled, so every branch sets the visibility of both the text and the
        // image; otherwise a holder first bound at position 0 and later at position 5 would still
        // show the first-place badge.
        if (position == 0) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_1);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_2);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.numberText.setVisibility(View.GONE);
            holder.numberImage.setImageResource(R.drawable.search_number_3);
            holder.numberImage.setVisibility(View.VISIBLE);
        } else {
            // Positions are zero-based, so the shown rank is position + 1; for example, position 3
            // shows "4".
            holder.numberText.setText(String.valueOf(position + 1));
            holder.numberText.setVisibility(View.VISIBLE);
            holder.numberImage.setVisibility(View.GONE);
        }

        //课程标题
        holder.titleText.setText(course.getTitle());

        //设置Item view 的额外信息
        holder.itemView.setTag(position);
        //设置点击事件
        holder.itemView.setOnClickListener(this.createClickListener(course));
    }

    /**
     * 创建默认的点击监听
     *
     * @return 点击事件监听器
     */
    private View.OnClickListener createClickListener(final Course course) {
        // The listener captures the bound course, so a recycled holder opens whatever course it
        // was last bound to.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //跳转到课程详情页面
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    intent.putExtra("activityId", course.getId());
                    // Android requires a new task flag when an activity is started from a context
                    // that is not an Activity, such as the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Without a network the click only shows a toast.
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
