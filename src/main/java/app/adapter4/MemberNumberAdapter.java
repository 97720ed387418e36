/*
 * Lists MemberNumber entries as member_apply_phase_item rows that show each entry's label, with
 * the row's arrow icon hidden once the row is bound. Rows are recycled through a
 * MemberNumberViewHolder stored in each row's tag.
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
import net.syrivik.mima96.domain.MemberNumber;

public class MemberNumberAdapter extends BaseAdapter {

    public Context context;

    public LayoutInflater inflater;
    public List<MemberNumber> members;

    public MemberNumberAdapter(Context context, List<MemberNumber> members) {
        this.context = context;
        this.members = members;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MemberNumber getItem(int position) {
        return members.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position.
        if (members != null)
            return members.size();
        else
            return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Called only for positions below getCount, which is zero when members is null, so the
        // list is non-null here.
        MemberNumber item = this.getItem(position);
        MemberNumberViewHolder holder;
        if (convertView == null) {
            // Inflating with parent and false applies the parent's layout parameters without
            // attaching the row.
            convertView = inflater.inflate(R.layout.member_apply_phase_item, parent, false);
            holder = new MemberNumberViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (MemberNumberViewHolder) convertView.getTag();
        }


        // A null item skips binding, leaving a recycled row's previous text and arrow state.
        if (members != null && item != null) {
            holder.arrowView.setVisibility(View.GONE);
            // A null label also leaves the previous text of a recycled row.
            if (item.getLabel() != null) {
                holder.labelView.setText(item.getLabel());
            }
        }
        return convertView;
    }

    public static class MemberNumberViewHolder {
        public TextView labelView;
        public ImageView arrowView;
    }
}
