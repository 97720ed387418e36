/*
 * Backs a list widget with a list of strings, one text row each. The row at selectedIndex shows an
 * indicator, and the text background switches between two fixed colors. Views are reused through
 * convertView and a holder stored as its tag.
 */
package app.addressbook;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;

public class FilterAdapter extends BaseAdapter {
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedIndex is called. The setter
	 * does not notify, so the caller must refresh the list afterwards.
	 */
	public int selectedIndex;
	public LayoutInflater inflater;

	public List<String> items;

	public FilterAdapter(Context context, List<String> items) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getCount() {
		// A null list yields zero rows, so the widget asks getView for no position.
		if (items == null) return 0; else return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder FilterViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v9_address_book_filter_item, null);
			FilterViewHolder = new FilterViewHolder();
			convertView .setTag(FilterViewHolder);
			FilterViewHolder.groupItemText = (TextView) convertView .findViewById(R.id.groupItem);
			FilterViewHolder.selectedIndicator = (TextView) convertView.findViewById(R.id.bg_select);
		} else {
			FilterViewHolder = (FilterViewHolder) convertView.getTag();
		}
		 
		FilterViewHolder.groupItemText.setText(items.get(position));
		
		// Both branches set visibility, state and background, so a reused view carries nothing
		// over from its previous row.
		boolean isSelected = (position == selectedIndex);
		if (isSelected) {
			FilterViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
			convertView.setSelected(true);
			convertView.setPressed(true);
			FilterViewHolder.groupItemText.setBackgroundColor(Color.parseColor("#6B2C82"));
		} else {
			FilterViewHolder.selectedIndicator.setVisibility(View.INVISIBLE);
			convertView .setSelected(false);
			convertView .setPressed(false);
			FilterViewHolder.groupItemText.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		return convertView ;
	}

	 public final class FilterViewHolder {
		public TextView groupItemText;
		public TextView selectedIndicator;
		public ImageView icon;
	}

}
