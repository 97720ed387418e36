/*
 * Lists Datadictionary entries as selectable product rows and highlights the row at
 * selectedPosition. The value -1 means no row is highlighted unless the second constructor passes
 * one in. Each row shows the short name, a price whose currency-symbol prefix is restyled by
 * buildStyledText, an optional tag badge and an optional description. A click goes through
 * onItemSelected, which marks the old and new selected rows changed so they are rebound, then
 * calls the SelectListener if one is set.
 */
package adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CurrencyUtil2;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Datadictionary;

import org.apache.commons.lang.StringUtils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    public Context context;
    public List<Datadictionary> products;
    /**
     * Position of the highlighted row. Binding compares each row's position with this value.
     */
    public int selectedPosition = -1;
    public SelectListener selectListener;

    public ProductAdapter(Context context, List<Datadictionary> products) {
        this.context = context;
        this.products = products;
    }

    public ProductAdapter(Context context, List<Datadictionary> products, int selectedPosition) {
        this.context = context;
        this.products = products;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Applies a 12dp text size (true means device-independent units) and a color to the range from
     * start up to but not including end. For example, text "$25" with start 0 and end 1 styles
     * only "$". A color string that Color.parseColor rejects, or a bad range, is caught and
     * printed. The text is then returned with whatever spans were set before the failure.
     */
    private SpannableString buildStyledText(String text, String colorCode, int start, int end) {
        SpannableString styled = new SpannableString(text);
        try {
            styled.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//文字大小
            styled.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置文字颜色
        } catch (Exception e) {
            e.printStackTrace();
        }

        return styled;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView titleView;
        public TextView timeView;
        public TextView priceView;
        public TextView descView;
        public TextView oldPriceView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.time);
            priceView = itemView.findViewById(R.id.price);
            oldPriceView = itemView.findViewById(R.id.old_price);
            descView = itemView.findViewById(R.id.desc);
            titleView = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.relativeLayout);
        }
    }

    /**
     * Both the old and the new position are marked changed. When RecyclerView rebinds them, each
     * compares its position with the updated selectedPosition, so the old row is drawn plain and
     * the new row highlighted.
     */
    public final void onItemSelected(ProductViewHolder holder, int position, View itemView) {
        notifyItemChanged(selectedPosition);
        // Also sets the view's own selected state, which selector drawables on the row can respond
        // to.
        holder.itemView.setSelected(true);
        selectedPosition = position;
        notifyItemChanged(position);
        if (selectListener != null) {
            selectListener.onSelect(position);
        }

    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, @SuppressLint("RecyclerView") int position) {
        Datadictionary bean = products.get(position);
        Log.i("position", String.valueOf(position));
        Log.i("mSelectedPosition", String.valueOf(selectedPosition));
        // Both branches set all four properties, and the unselected branch clears the description
        // background. A recycled view therefore never keeps a highlight from another row.
        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.v9_vip_product_item2_shape);
            holder.timeView.setTextColor(Color.parseColor("#9C6AB2"));
            holder.descView.setBackgroundResource(R.drawable.v9_vip_product_desc_select_shape);
            holder.descView.setTextColor(context.getResources().getColor(R.color.v9_default_white));
        } else {
            holder.container.setBackgroundResource(R.drawable.v9_vip_product_item_shape);
            holder.timeView.setTextColor(Color.parseColor("#333333"));
            holder.descView.setBackground(null);
            holder.descView.setTextColor(Color.parseColor("#333333"));
        }

        holder.timeView.setText(bean.getShortName());

        // Ext1 is shown as the amount after the currency symbol.
        String moneyStr = CurrencyUtil2.getCurrencySymbolFor(context, bean.getCurrency()) + bean.getExt1();
        // The span ends at the symbol length, so only the symbol is resized and recolored. For
        // example, symbol "$" and ext1 "25" give "$25" with the span covering 0 to 1.
        SpannableString priceStr = buildStyledText(moneyStr, "#9C6AB2", 0, CurrencyUtil2.getCurrencySymbolFor(context, bean.getCurrency()).length());
        holder.priceView.setText(priceStr);


        // The null check comes before unboxing the Boolean. For first-time buyers, only the two
        // listed ids get the alternative badge shape with the tag text.
        if (bean.getFirstTimeBuyer() != null && bean.getFirstTimeBuyer()) {
            if ("101413".equals(bean.getId())) {
                holder.titleView.setBackgroundResource(R.drawable.v9_vip_product_top2_shape);
                holder.titleView.setText(bean.getTag());
                holder.titleView.setVisibility(View.VISIBLE);
            } else if ("101404".equals(bean.getId())) {
                holder.titleView.setBackgroundResource(R.drawable.v9_vip_product_top2_shape);
                holder.titleView.setText(bean.getTag());
                holder.titleView.setVisibility(View.VISIBLE);
            }
        } else {
            // Null, empty and whitespace-only tags all count as blank and hide the badge with
            // GONE, so it takes no space.
            if (StringUtils.isNotBlank(bean.getTag())) {
                holder.titleView.setBackgroundResource(R.drawable.v9_vip_product_top_shape);
                holder.titleView.setText(bean.getTag());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }

        // A blank description removes the description view from the layout in the same way.
        if (StringUtils.isNotBlank(bean.getDescription())) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(bean.getDescription());
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        Log.i("bean.getName()", bean.getName());

        holder.itemView.setTag(position);
        // The lambda captures this holder and the position at bind time.
        holder.itemView.setOnClickListener(view -> onItemSelected(holder, position, view));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductViewHolder holder = null;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_vip_product_item, parent, false);
        holder = new ProductViewHolder(v);
        return holder;

    }

    /**
     * Receives the position of the row that was just selected.
     */
    public interface SelectListener {
        void onSelect(int position);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;

    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
