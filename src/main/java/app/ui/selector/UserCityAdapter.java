/*
 * Lists UserCity entries in a RecyclerView with single selection, binding each title and painting
 * the selected row with a gold outline and the others white. selectedPosition starts at -1. A row
 * click runs selectItem, which records the new index, requests rebinds of the old and new rows so
 * their backgrounds swap, and then calls the optional OnItemClickListener. getSelectedCity maps
 * the index back to its list entry.
 */
package app.ui.selector;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.annotation.NonNull;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserCity;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class UserCityAdapter extends RecyclerView.Adapter<UserCityAdapter.UserCityViewHolder> {

    public Context context;
    public List<UserCity> cities;

    public OnItemClickListener listener;

    public int selectedPosition = -1;

    public UserCityAdapter(Context context, List<UserCity> cities) {
        this.context = context;
        this.cities = cities;
    }

    /**
     * Static accessor that the anonymous listener in createClickListener uses to reach the
     * adapter's context.
     */
    public static Context getContext(UserCityAdapter adapter) {
        return adapter.context;
    }

    /**
     * Returns # unless the trimmed text starts with an ASCII letter, which is then returned
     * upper-cased. For example "shanghai" gives S, and null or blank input gives #.
     */
    private String toSectionLetter(String pinyin) {
        if (pinyin == null) {
            return "#";
        }
        if (pinyin.trim().length() == 0) {
            return "#";
        }
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        char firstWord = pinyin.trim().substring(0, 1).charAt(0);
        Matcher matcher = pattern.matcher("" + firstWord);
        if (matcher.matches()) {
            return ("" + firstWord).toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * 返回当前选中的内容
     */
    public UserCity getSelectedCity() {
        // A non-negative index is used directly, so it must be below the list size or get throws
        // IndexOutOfBoundsException.
        if (selectedPosition >=0) {
            return cities.get(selectedPosition);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public final void selectItem(
            UserCityAdapter.UserCityViewHolder holder,
            int position, View view) {
        // 取消选中上个item
        notifyItemChanged(selectedPosition);    // 刷新上个位置重新绑定，防止滥用还原item
        // 选中当前position
        holder.itemView.setSelected(true);
        // Changing the field between the two notify calls is what lets the old row rebind white
        // and the new row rebind gold.
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @Override
    public void onBindViewHolder(
            @NonNull UserCityAdapter.UserCityViewHolder holder,
            int position) {
        UserCity city = cities.get(position);
        Log.i("UserCity", String.valueOf(city.getTitle()));
        holder.titleView.setText(city.getTitle());
        holder.itemView.setTag(position);

        // 判断当前位置是否被选中
        if (selectedPosition == position) {
            UserCityAdapter.UserCityViewHolder.getItemLayout(holder).setBackground(context.getDrawable(R.drawable.v9_line_rect_gold_shape));
        } else {
            UserCityAdapter.UserCityViewHolder.getItemLayout(holder).setBackground(context.getDrawable(R.drawable.white));
        }
        // position is captured at bind time, so structural changes to cities need a notify so that
        // rows rebind with current indexes.
        holder.itemView.setOnClickListener(v -> selectItem(holder, position, v));
    }

    @Override
    public UserCityAdapter.UserCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as CityAdapter; only title_tv and item_rl are read from it.
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.v10_user_city_item,
                        parent, false);
        UserCityAdapter.UserCityViewHolder userCityViewHolder
                = new UserCityAdapter.UserCityViewHolder(view);
        return userCityViewHolder;
    }

    /**
     * Passing null is allowed, because selectItem checks for it before calling.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a listener that only sets this holder's item layout to the gold outline; it does not
     * touch selectedPosition or any other row.
     */
    public final View.OnClickListener createClickListener(
            UserCity city, UserCityViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCityAdapter.UserCityViewHolder.getItemLayout(holder).setBackground(UserCityAdapter
                        .getContext(UserCityAdapter.this).getDrawable(R.drawable.v9_line_rect_gold_shape));
            }
        };
    }


    @Override
    public int getItemCount() {
        return cities.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public static class UserCityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundHomeImgView avatarView;
        public RelativeLayout itemLayout;

        public UserCityViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            itemLayout = itemView.findViewById(R.id.item_rl);
        }

        public static RelativeLayout getItemLayout(UserCityAdapter.UserCityViewHolder holder) {
            return holder.itemLayout;
        }
    }
}
