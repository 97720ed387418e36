/*
 * Binds a list of strings to address_book_filter_item rows and marks one row as chosen: the row at
 * position selected shows its bg_select mark and is set selected and pressed, while every other
 * row hides the mark without giving up its space. Rows are recycled through a FilterViewHolder
 * kept in the row tag.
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

public class FilterAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	/**
	 * Position of the chosen row; it stays 0 until setSelectedPosition is called.
	 */
	public int selected;

	/**
	 * Only stores the position; the marks change when the list next redraws.
	 */
	public void setSelectedPosition(int position) {
		selected = position;
	}

	public final class FilterViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView selectedMark;
	}

	public List<String> items;
	
	public FilterAdapter(Context context, List<String> items) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		if(items==null) {
			return 0;
		}
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* 获取每一个item的视图 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder = null;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.address_book_filter_item,null);
			holder = new FilterViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupItem);
			holder.selectedMark = (TextView) convertView.findViewById(R.id.bg_select);
		} else {
			// Reused rows return the holder stored when they were created.
			holder = (FilterViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(items.get(position));

		// Both branches set every state, so a recycled row never keeps the mark of an earlier
		// position; e.g. with selected 1, only the second row shows it.
		if (position == selected) {
			holder.selectedMark.setVisibility(View.VISIBLE);
			convertView.setSelected(true);
			convertView.setPressed(true);
		} else {
			// INVISIBLE keeps the mark's space, so row text does not shift when the selection
			// moves.
			holder.selectedMark.setVisibility(View.INVISIBLE);
			convertView.setSelected(false);
			convertView.setPressed(false);
		}

		return convertView;
	}
}
