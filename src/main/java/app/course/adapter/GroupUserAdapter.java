/*
 * Supplies list rows for members of a course group, showing the name, nickname in parentheses,
 * gender label and join time. Each row also loads an avatar through Universal Image Loader using
 * the options in imageLoader. Row views are recycled through a holder kept in each view's tag.
 */
package app.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.course.CourseGroupUser;
import net.syrivik.mima96.ui.CircleImageView;

public class GroupUserAdapter extends BaseAdapter {

    /**
     * Display options passed to each avatar load; the field stays null until a caller assigns it.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;

    public List<CourseGroupUser> users = new ArrayList();
    public Context context;
    public final LayoutInflater inflater;

    public GroupUserAdapter(Context context, List<CourseGroupUser> users) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Keeps the caller's list itself, so later edits to it show after notifyDataSetChanged.
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GroupUserViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_group_user_list_item, viewGroup, false);
            holder = new GroupUserViewHolder();
            holder.name = view.findViewById(R.id.name);
            holder.nickname = view.findViewById(R.id.nickname);
            holder.gender = view.findViewById(R.id.gender);
            holder.time = view.findViewById(androidx.media.R.id.time);
            // The avatar is the CircleImageView found under the head image id.
            holder.avatar = view.findViewById(R.id.my_head_img);
            view.setTag(holder);
        } else {
            holder = (GroupUserViewHolder) view.getTag();
        }

        final CourseGroupUser user = users.get(position);
        holder.name.setText(user.getName());
        // String concatenation turns a null nickname into "(null)".
        holder.nickname.setText("(" + user.getNickname() + ")");
        // "M" maps to the male string and "F" to the female string; any other value, including
        // null, leaves the label empty.
        holder.gender.setText("M".equals(user.getGender()) ? context.getString(R.string.male) : "F".equals(user.getGender()) ? context.getString(R.string.female) : "");
        holder.time.setText(user.getCreatedAt());
        // The photo URI, the row's avatar view and the shared options go to the loader's singleton
        // for each bind.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.getPhoto(), holder.avatar, imageLoader);
        return view;
    }

    public static class GroupUserViewHolder {

        public CircleImageView avatar;
        public TextView gender;
        public ImageView spareImage;
        public TextView spareText1;
        public TextView spareText2;
        public TextView spareText3;
        public TextView spareText4;
        public TextView spareText5;
        public TextView spareText6;
        public TextView spareText7;
        public TextView time;
        public TextView name;
        public TextView nickname;
    }
}
