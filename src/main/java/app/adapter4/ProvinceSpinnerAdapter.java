/*
 * Supplies province names to a spinner-style list, using the picker's row layout but hiding its
 * arrow once when a row is inflated. Each bind either sets the label from the title or clears it,
 * so a recycled row never keeps an old name.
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
import net.syrivik.mima96.domain.Province;

public class ProvinceSpinnerAdapter extends BaseAdapter {


    public static class ProvinceViewHolder {

        public TextView label;

    }


    public List<Province> provinces;

    public Context context;

    public LayoutInflater inflater;

    public String mode;


    public ProvinceSpinnerAdapter(Context cxt, List<Province> provinces) {

        this.context = cxt;
        this.provinces = provinces;
        this.inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {

        return (provinces != null) ? provinces.size() : 0;

    }

    /**
     * A null list or an out-of-range position throws here; getCount keeps the view within range.
     */
    @Override
    public Province getItem(int position) {

        return provinces.get(position);

    }

    @Override
    public long getItemId(int position) {

        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Province Province = getItem(position);
        ProvinceViewHolder viewHolder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            viewHolder = new ProvinceViewHolder();
            viewHolder.label = (TextView) convertView.findViewById(R.id.name);
            // The arrow is hidden only at inflation, and nothing here shows it again, so every row
            // stays without it.
            convertView.findViewById(R.id.arrow).setVisibility(View.GONE);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ProvinceViewHolder) convertView.getTag();

        }
        // A province with no title shows an empty label.
        if (provinces != null && Province != null

                && Province.getTitle() != null) {
            viewHolder.label.setText(Province.getTitle());
        } else {
            viewHolder.label.setText("");
        }
        return convertView;
    }


}
