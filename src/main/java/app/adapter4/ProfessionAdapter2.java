/*
 * Shows each Profession's title in a v9_common_select_item row with its arrow hidden, for a
 * selection list. A null list reports no rows, and getView reuses rows through a holder stored in
 * the view tag.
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
import net.syrivik.mima96.domain.Profession;

public class ProfessionAdapter2 extends BaseAdapter {

    public List<Profession> items;
    public Context context;
    public LayoutInflater inflater;
    public String label;


    public ProfessionAdapter2(Context context, List<Profession> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns Profession instead of Object, so getView and callers get the item without a cast.
     */
    @Override
    public Profession getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ProfessionViewHolder {
        public TextView nameView;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Profession item = getItem(pos);
        ProfessionViewHolder holder = null;

        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params while leaving it to the list to add.
            convertView = inflater.inflate(R.layout.v9_common_select_item, parent, false);
            holder = new ProfessionViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            // The arrow is hidden only when a row is created; recycled rows keep that state.
            convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {
            holder = (ProfessionViewHolder) convertView.getTag();
        }
        // A null title skips setText, so a recycled row keeps the text it showed before.
        if (items != null && item != null) {
            if (item.getTitle() != null) {
                holder.nameView.setText(item.getTitle());
            }
        }
        return convertView;
    }
}
