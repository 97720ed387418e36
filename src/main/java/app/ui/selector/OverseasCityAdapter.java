/*
 * Lists overseas cities as rows with a thumbnail and a title, and keeps a single highlighted row.
 * On each bind, the image is loaded from the city's thumbnail through Glide and the row is painted
 * gold or white by comparing its index with selectedPosition. A click moves the highlight and
 * redraws the old and new rows; the caller then reads the choice through getSelectedPosition or
 * getSelectedCity.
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
import java.util.regex.Pattern;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.UserCity;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class OverseasCityAdapter extends RecyclerView.Adapter<OverseasCityAdapter.OverseasCityHolder>{
    /**
     * -1 means no row is highlighted; this constructor never sets it, so every list starts with
     * nothing chosen.
     */
    public int selectedPosition = -1;
    public List<UserCity> cities;
    public Context context;

    public OverseasCityAdapter(Context context, List<UserCity> cities) {
        this.context=context;
        this.cities=cities;
    }


    @Override
    public OverseasCityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_user_city_haiwai_item,parent,false);

        return new OverseasCityHolder(itemView);
    }

    public static class OverseasCityHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RoundHomeImgView photoView;
        public RelativeLayout itemLayout;

        public OverseasCityHolder(View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.title_tv);
            photoView=itemView.findViewById(R.id.photo_iv);
            itemLayout=itemView.findViewById(R.id.item_rl);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OverseasCityHolder holder, int position) {
        UserCity city = cities.get(position);

        Log.i("UserCity",String.valueOf(city.getTitle()));

        // Glide loads the thumbnail into the recycled view, so a row bound again gets its own
        // city's image rather than the one it showed before.
        Glide.with(context).load(city.getThumb())
                .into(holder.photoView);

        holder.titleText.setText(city.getTitle());

        holder.itemView.setTag(position);
        // Every bind sets one of the two backgrounds, so a recycled view never keeps a highlight
        // from another city.
        if (selectedPosition==position){
            holder.itemLayout.setBackground(context.getDrawable(R.drawable.v9_line_rect_gold_shape));
        }else {
            holder.itemLayout.setBackground(context.getDrawable(R.drawable.white));
        }

        // Notifying both the previous and the new index makes both rows bind again: the old one
        // turns white and the clicked one turns gold.
        holder.itemView.setOnClickListener((view) -> {

            notifyItemChanged(selectedPosition);
            holder.itemView.setSelected(true);

            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        });


    }

    /**
     * Builds a click listener that paints the given holder's row gold at once, without changing
     * selectedPosition or notifying the adapter.
     */
    public final View.OnClickListener createHighlightListener(UserCity city, OverseasCityHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.itemLayout.setBackground(context.getDrawable(R.drawable.v9_line_rect_gold_shape));
            }
        };
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Reduces an initial to one uppercase ASCII letter or "#". For example "tokyo" gives "T";
     * null, blanks or a non-Latin first char give "#".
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


    public int getSelectedPosition(){
        return selectedPosition;
    }
    /**
     * Null when nothing is chosen; otherwise the index must still be within cities.
     */
    public UserCity getSelectedCity(){
        if (selectedPosition>=0){
            return cities.get(selectedPosition);
        }
        return null;
    }
}
