/*
 * Lists provinces as picker rows with a name and an arrow that is shown only when mode is "pre".
 * The add and remove methods change the list passed to the constructor and notify the view.
 * refreshProvinceById redraws all rows when it finds the id. Rows reuse a holder kept in the
 * view's tag.
 */
package app.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Province;

public class ProvincePickerAdapter extends BaseAdapter {


    public static class ProvincePickerViewHolder {

        public TextView name;
        public ImageView arrow;
    }

    public List<Province> provinces;

    public Context context;

    public LayoutInflater inflater;

    /**
     * Read on every bind: only the exact string "pre" makes the arrow visible, and any other
     * value, null included, hides it.
     */
    public String mode;


    public ProvincePickerAdapter(Context cxt, List<Province> provinces, String mode) {

        this.context = cxt;
        this.provinces = provinces;
        this.mode = mode;
        this.inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void appendProvinces(List<Province> data) {

        this.provinces.addAll(data);
        notifyDataSetChanged();

    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public void prependProvinces(List<Province> data) {

        this.provinces.addAll(0, data);
        notifyDataSetChanged();

    }


    /**
     * Ids are compared with a null-aware equals, so two null ids match; only the first match is
     * removed.
     */
    public void removeProvince(Province province) {

        int size = provinces.size();
        for (int i = 0; i < size; i++) {

            Integer id = provinces.get(i).getId();
            if (id == null ? province.getId() == null : id.equals(province.getId())) {

                this.provinces.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

    }

    /**
     * Changes no data itself: finding the id only triggers a full redraw, so changes made to that
     * province beforehand become visible. When no id matches, nothing is redrawn.
     */
    public void refreshProvinceById(int id) {
        int size = provinces.size();
        for (int i = 0; i < size; i++) {

            if (provinces.get(i).getId().intValue() == id) {

                notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public int getCount() {

        return (provinces != null) ? provinces.size() : 0;

    }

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
        ProvincePickerViewHolder viewHolder = null;
        if (convertView == null) {

            // Uses the same row layout as the spinner adapter; here the arrow's visibility is set
            // on each bind.
            convertView = inflater.inflate(R.layout.simple_spinner_item, parent, false);
            viewHolder = new ProvincePickerViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ProvincePickerViewHolder) convertView.getTag();

        }
        if (provinces != null && Province != null) {
            // Setting the arrow both ways on every bind keeps a recycled row from carrying over
            // the other mode's arrow.
            if ("pre".equals(mode)) {

                viewHolder.arrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrow.setVisibility(View.GONE);
            }


            if (Province.getTitle() != null) {
                viewHolder.name.setText(Province.getTitle());
            }
        }

        return convertView;
    }


}
