/*
 * Binds a list of courses to list rows for a classic ListView-style adapter. A row view is
 * inflated only when no recycled view is passed in, and its child views are looked up once and
 * cached in a holder stored as the view's tag. Each bind loads the cover image asynchronously,
 * fills the title, teacher and date texts, and attaches a new click listener to the detail layout.
 * At click time the listener checks the network, then either opens the course detail screen with
 * the course id or shows a short toast.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 课程列表适配器
 */
public class CourseListAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list, which is read directly rather than copied,
     * so getCount and getView see later changes the caller makes to it; a null list makes getCount
     * throw NullPointerException.
     */
    public List<Course> courses = new ArrayList<Course>();

    /**
     * Shared by every row: the same drawable shows while loading and on failure, and images are
     * cached in memory and on disk so rebinding a recycled row need not download again.
     */
    public final com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    /**
     * view 打气筒
     */
    public final LayoutInflater inflater;

    public Context context;

    /**
     * 带参数构造函数
     *
     * @param context 上下文对象
     * @param list    课程列表
     */
    public CourseListAdapter(Context context, List<Course> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.courses = list;
        this.imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_jiexi_load)
                                            .showImageOnFail(R.drawable.home_jiexi_load)
                                            .cacheInMemory(true)
                                            .cacheOnDisk(true)
                                            .build();
    }

    /**
     * 创建默认的点击监听
     *
     * @return 点击事件监听器
     */
    public final View.OnClickListener createClickListener(final Course course, final String type) {
        // A fresh listener is built on each bind and captures that row's course, so a recycled
        // view always opens the course it currently shows.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //跳转到课程详情页面
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    // The detail screen receives the course id under the key "activityId".
                    intent.putExtra("activityId", course.getId());
                    context.startActivity(intent);
                } else {
                    // Without a network nothing is opened; the user only sees the short toast.
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    @Override
    public int getCount() {
        return this.courses.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.courses.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    /**
     * 给各个控件绑定数据
     *
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        CourseListHolder holder = null;
        View view = convertView;

        // Passing the parent with attachToRoot false lets the row pick up the parent's layout
        // parameters without adding it to the parent here.
        if (view == null) {
            view = this.inflater.inflate(R.layout.search_course_list_item, parent, false);
            //绑定控件
            holder = new CourseListHolder(view);
            //给view设置标记值
            view.setTag(holder);
        } else {
            // A recycled view already carries the holder set when it was inflated, so findViewById
            // is not repeated.
            holder = (CourseListHolder) view.getTag();
        }

        //单条课程数据
        final Course course = this.courses.get(position);
        // Loads the cover asynchronously into the holder's image view; the loading drawable shows
        // until the image arrives.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(course.getCover(), holder.photoView, imageOptions);
        //课程标题
        holder.titleText.setText(course.getTitle());
        //讲师
        holder.teacherText.setText(course.getTeacher());
        //时间
        holder.dateText.setText(course.getDateBetween());

        //绑定跳转的点击事件
        holder.detailLayout.setOnClickListener(this.createClickListener(course, "home"));

        return view;
    }

    /**
     * 将控件绑定到内部类中
     */
    public static class CourseListHolder {
        public TextView titleText;
        public TextView contentText;
        public RoundHomeImgView photoView;
        public TextView teacherText;
        public TextView dateText;
        public LinearLayout detailLayout;
        public TextView labelText;
        public View itemView;

        /**
         * Looks each child up once; if the layout lacks an id, that field stays null and binding
         * it in getView would throw.
         */
        public CourseListHolder(View convertView) {
            this.itemView = convertView;
            this.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            this.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            this.photoView = (RoundHomeImgView) convertView.findViewById(R.id.photo_iv);
            this.teacherText = (TextView) convertView.findViewById(R.id.teacher_tv);
            this.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            this.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
        }

    }

}
