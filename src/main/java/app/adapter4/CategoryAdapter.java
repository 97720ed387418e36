/*
 * Feeds a list of Category objects to an Android list widget, showing each one's getZname text in
 * a greetings_item row and highlighting the row whose position equals selected.
 * setSelectedPosition only stores the new position, so the highlight moves on the next redraw of
 * the list.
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
import net.syrivik.mima96.domain.Category;

public class CategoryAdapter extends BaseAdapter {
	
	public List<Category> categories;
	/**
	 * Overwritten by every getView call with the category just bound, so it holds the last row
	 * drawn, not necessarily the highlighted one.
	 */
	public Category selectedCategory;
	public Context context;
	/**
	 * Position of the highlighted row, starting from the constructor argument.
	 */
	public int selected;
	
	public final class CategoryViewHolder {
		public TextView nameView;
	}
	
	public void setSelectedPosition(int position) {
		selected = position;
	}
	
	public CategoryAdapter(Context context, List<Category> categories, int selected) {
		this.categories = categories;
		this.context = context;
		this.selected = selected;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows.
		if(categories==null) {
			return 0;
		}
		return categories.size();
	}
	
	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* 获取每一个item的视图 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on each call and the passed convertView is replaced.
		convertView = inflater.inflate(R.layout.greetings_item, null);
		CategoryViewHolder holder = new CategoryViewHolder();
		convertView.setTag(holder);
		holder.nameView = (TextView) convertView.findViewById(R.id.groupItem);
		selectedCategory = categories.get(position);
		holder.nameView.setText(selectedCategory.getZname());

		// Example: with selected 2, only the third row gets the butt background and the selected
		// and pressed state.
		if (position == selected) {
			convertView.setBackgroundResource(R.drawable.butt);
			convertView.setSelected(true);
			convertView.setPressed(true);
		} else {
			convertView.setSelected(false);
			convertView.setPressed(false);
		}

		return convertView;
	}
}
