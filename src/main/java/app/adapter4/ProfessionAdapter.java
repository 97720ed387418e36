/*
 * Renders Profession titles as list or spinner rows, using a simple spinner item layout with its
 * arrow hidden. Views are recycled through a holder kept in each view's tag.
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

public class ProfessionAdapter extends BaseAdapter {
    public static class ProfessionHolder {
        public TextView nameText;
    }

    /**
     * 数组
     */
    public List<Profession> items;
    public String label;
    /**
     * 上下文
     */
    public Context context;
    /**
     * 数据输出实例
     */
    public LayoutInflater inflater;

    public ProfessionAdapter(Context context, List<Profession> items) {
        super();
        this.context = context;
        this.items = items;
        // Gets the inflater from the context's system service, so context must be non-null.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return items != null ? items.size() : 0;
    }

    @Override
    public Profession getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Profession profession = getItem(position);
        ProfessionHolder professionHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_spinner_item,
                    parent, false);
            professionHolder = new ProfessionHolder();
            professionHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            // The arrow is hidden only when a row is first inflated; recycled rows keep it hidden
            // because nothing shows it again.
            convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
            convertView.setTag(professionHolder);
        } else
            professionHolder = (ProfessionHolder) convertView.getTag();

        // A null profession or null title leaves the text unchanged, so a recycled row can still
        // show an earlier title.
        if (items != null && profession != null) {
            if (profession.getTitle() != null) {
                professionHolder.nameText.setText(profession.getTitle());
            }
        }
        return convertView;
    }


}
