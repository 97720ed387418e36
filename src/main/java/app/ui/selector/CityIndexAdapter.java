/*
 * Lists cities in order with an alphabet header above the first city of each initial letter, and
 * keeps a single highlighted row. The header is decided by comparing the index letter of a city
 * with that of the city just above it, so the list must already be sorted by initial. A click
 * highlights a new row, redraws the old and new rows, and the caller reads the result back with
 * getSelectedPosition or getSelectedCity.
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

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserCity;

public class CityIndexAdapter extends RecyclerView.Adapter<CityIndexAdapter.CityIndexHolder>{
    /**
     * Index of the highlighted city; -1 means none, and getSelectedCity then returns null.
     */
    public int selectedPosition = -1;
    public List<UserCity> cities;
    public Context context;
    public HashMap<String, Integer> alphaMap = new HashMap<>();

    public CityIndexAdapter(Context context, List<UserCity> cities, int selectedPosition) {
        super();
        this.context=context;
        this.cities=cities;
        this.selectedPosition=selectedPosition;
    }


    @Override
    public CityIndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_user_city_item,parent,false);

        return new CityIndexHolder(itemView);
    }

    public static class CityIndexHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView alphaView;
        public RelativeLayout itemLayout;

        public CityIndexHolder(View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.title_tv);
            alphaView=itemView.findViewById(R.id.alpha);
            itemLayout=itemView.findViewById(R.id.item_rl);
        }
    }

    @Override
    public void onBindViewHolder(CityIndexHolder holder, int position) {
        UserCity city = cities.get(position);

        Log.i("UserCity",String.valueOf(city.getTitle()));

        holder.titleText.setText(city.getTitle());

        String currentLetter = indexLetter(cities.get(position).getInitial());
        String prevLetter = position >= 1 ? indexLetter(cities.get(position - 1).getInitial()) : " ";

        if (!prevLetter.equals(currentLetter)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentLetter);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);
        // The highlight comes only from selectedPosition, so a recycled view that was gold is
        // turned back to white here.
        if (selectedPosition==position){
            holder.itemLayout.setBackground(context.getDrawable(R.drawable.v9_line_rect_gold_shape));
        }else {
            holder.itemLayout.setBackground(context.getDrawable(R.drawable.white));
        }

        // Notifying both the old and the new index makes both rows bind again, so the old one
        // loses the gold background and the new one gets it.
        holder.itemView.setOnClickListener((view) -> {

            notifyItemChanged(selectedPosition);
            holder.itemView.setSelected(true);

            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        });


    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Maps an initial to one uppercase ASCII letter, or "#" for anything else. For example "
     * beijing" trims to "beijing", giving "B"; null, all-blank or a first char that is a non-Latin
     * letter or a digit all give "#".
     */
    private String indexLetter(String initial) {
        // 为空直接返回
        if (initial==null){
            return "#";
        }
        // 全是空格，直接退出
        if (initial.trim().length()==0){
            return "#";
        }
        char c=initial.trim().substring(0,1).charAt(0);
        String name=c+"";
        if (Pattern.compile("^[A-Za-z]+$").matcher(name).matches()){
            return name.toUpperCase();
        }
        return "#";

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }
    /**
     * Returns null when nothing is highlighted; otherwise the selected index must still fall
     * within cities.
     */
    public UserCity getSelectedCity(){
        if (selectedPosition>=0){
            return cities.get(selectedPosition);
        }
        return null;
    }

}
