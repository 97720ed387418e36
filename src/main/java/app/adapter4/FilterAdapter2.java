/*
 * Lists filter labels, each with an icon chosen by its position, and highlights the row at
 * selectedIndex. Because selectedIndex is an int field it starts at 0, so the first row shows as
 * selected until setSelectedIndex is called.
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

public class FilterAdapter2 extends BaseAdapter {

	public LayoutInflater inflater;

	public List<String> items;

	public int selectedIndex;

	/**
	 * Only stores the index; rows already on screen show the new selection only after
	 * notifyDataSetChanged causes them to be bound again.
	 */
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
	}
	
	public  FilterAdapter2(Context context,List<String> items) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	
	@Override
	public int getCount() {
		
		// A null list counts as empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterHolder holder = null;

		if (convertView == null) {

			// Inflated with no parent, so layout params declared on the item's root are not
			// applied.
			convertView = inflater.inflate(R.layout.associate_record_filter_item,
					null);
			holder = new FilterHolder();
			convertView.setTag(holder);

			holder.icon = (ImageView) convertView.findViewById(R.id.groupImageView);
			holder.label = (TextView) convertView.findViewById(R.id.groupItem);
			holder.selectionView = (TextView) convertView.findViewById(R.id.bg_select);

		} else {
			holder = (FilterHolder) convertView.getTag();
		}

		holder.label.setText(items.get(position));
		// Icons are fixed by position rather than by label: rows 0–4 get their own icons, and
		// every later row gets the "all" icon.
		if (position == 0) {
			holder.icon.setBackgroundResource(R.drawable.btn_analysis_normal);
		} else if (position == 1) {
			holder.icon.setBackgroundResource(R.drawable.icon_marry);
		} else if (position == 2) {
			holder.icon.setBackgroundResource(R.drawable.icon_family);
		} else if (position == 3) {
			holder.icon.setBackgroundResource(R.drawable.icon_coworker);
		} else if (position == 4) {
			holder.icon.setBackgroundResource(R.drawable.icon_friend);
		}else{
			holder.icon.setBackgroundResource(R.drawable.btn_all_normal);
		}
		// Every bind sets both branches explicitly, so a recycled row never keeps an old
		// highlight.
		if (position == selectedIndex) {

			holder.selectionView.setVisibility(View.VISIBLE);

			convertView.setSelected(true);
			convertView.setPressed(true);
		} else {
			// INVISIBLE rather than GONE keeps the row's layout the same size whether it is
			// selected or not.
			holder.selectionView.setVisibility(View.INVISIBLE);

			convertView.setSelected(false);
			convertView.setPressed(false);
		}

		return convertView;
	}

	public final class FilterHolder {
		public ImageView icon;
		public TextView label;
		public TextView selectionView;
	}

}
