/*
 * Shows a list of text tags, each as a label with a gray colour and a rounded gray outline. The
 * holder finds the label in its constructor and is stored in the row's tag, so recycled rows skip
 * the lookup, and every bind resets text, colour and background.
 */
package app.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

public class TeacherTagAdapter extends BaseAdapter {

    public static class TeacherTagViewHolder {
        public TextView label;
        public View view;


        /**
         * Looks up the label once for each inflated row.
         */
        public TeacherTagViewHolder(View view) {
            this.view = view;
            this.label = (TextView) view.findViewById(R.id.tag_btn);
        }
    }

    public Context context;
    public List<String> tags;

    public TeacherTagAdapter(Context context, List<String> tags) {

        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // The tags list must be non-null, since its size is read directly.
        return tags.size();
    }

    @Override
    public String getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeacherTagViewHolder holder;
        if (convertView == null) {
            //通过layout资源文件获得View
            convertView = LayoutInflater.from(context).inflate(R.layout.teacher_rate_item, null);
            holder = new TeacherTagViewHolder(convertView);
            convertView.setTag(holder);
            //通过View的setTag方法，为此View打上标签，这个标签其实就是让一个对象持有另外一个对象的引用，以后拿到这个View的时候

        } else {
            //通过View的getTag方法获得复用的ViewHolder对象
            holder = (TeacherTagViewHolder) convertView.getTag();

        }
        //连接布局中控件的代码还是写在getView里，按每个条目对应的位置更新数据
        holder.label.setText(tags.get(position));
        // The colour is read from the application instance's resources, not the adapter's context,
        // so it is the same whichever context built the adapter.
        holder.label.setTextColor(CrashApplication.getInstance().getResources().getColor(R.color.gray));
        holder.label.setBackgroundResource(R.drawable.coner_grayroundline);

        return convertView;
    }
}
