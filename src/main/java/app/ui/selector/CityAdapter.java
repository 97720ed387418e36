/*
 * Shows a list of City entries in a RecyclerView with one row selectable at a time.
 * selectedPosition holds the chosen index: -1 for none, or the value given to the three-argument
 * constructor. onBindViewHolder paints that row with a gold outline and every other row white. A
 * row click goes through selectItem, which moves selectedPosition, asks RecyclerView to rebind the
 * old and new rows, then reports the position to the listener set with setOnItemClickListener.
 */
package app.ui.selector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.system.City;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    public Context context;
    public List<City> cities;
    public int selectedPosition = -1;

    public OnItemClickListener listener;
    public HashMap<String, Integer> alphaIndex = new HashMap<>();

    public CityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    public CityAdapter(Context context,
                          List<City> cities,
                          int position) {
        this.context = context;
        this.cities = cities;
        this.selectedPosition = position;
    }

    /**
     * Returns the first character of the trimmed input, upper-cased, if it is an ASCII letter, and
     * # otherwise. For example " beijing" gives B, while "3d", null or a blank string give #.
     */
    public final String toSectionLetter(String pinyin) {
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
    public City getSelectedCity() {
        // Any value of 0 or more is used directly as a list index, so a position set beyond the
        // list size throws IndexOutOfBoundsException.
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
            CityAdapter.CityViewHolder holder,
            int position, View view) {
        // 取消选中上个item
        notifyItemChanged(selectedPosition);    // 刷新上个位置重新绑定，防止滥用还原item
        // 选中当前position
        holder.itemView.setSelected(true);
        // The old row was notified before this assignment, so its rebind sees it no longer matches
        // and turns white; the second notify repaints the new row gold.
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        // The listener is optional; the selection still changes without one.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
    @Override
    public void onBindViewHolder(
            CityAdapter.CityViewHolder holder,
            @SuppressLint("RecyclerView") int position) {
        City city = cities.get(position);
        Log.i("City", String.valueOf(city.getName()));
        holder.titleView.setText(city.getName());
        holder.itemView.setTag(position);

        // 判断当前位置是否被选中
        if (selectedPosition == position) {
            CityAdapter.CityViewHolder.getItemLayout(holder).setBackground(context.getDrawable(R.drawable.v9_line_rect_gold_shape));
        } else {
            CityAdapter.CityViewHolder.getItemLayout(holder).setBackground(context.getDrawable(R.drawable.white));
        }

        // The lambda keeps the position from this bind, so after cities are inserted or removed
        // the adapter must be notified before clicks select the right index.
        holder.itemView.setOnClickListener(v -> selectItem(holder, position, v));
    }

    @Override
    public CityAdapter.CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.v10_user_city_item,
                        parent, false);
        CityAdapter.CityViewHolder cityViewHolder
                = new CityAdapter.CityViewHolder(view);
        return cityViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView alphaView;
        public RelativeLayout itemLayout;

        /**
         * Looks up the child views in the v10_user_city_item row that onCreateViewHolder inflates.
         */
        public CityViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            alphaView = (TextView) itemView.findViewById(R.id.alpha);
            itemLayout = itemView.findViewById(R.id.item_rl);
        }

        public static RelativeLayout getItemLayout(CityAdapter.CityViewHolder holder) {
            return holder.itemLayout;
        }
    }

    /**
     * Only stores the index and issues no notify, so rows already on screen keep their backgrounds
     * until they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
