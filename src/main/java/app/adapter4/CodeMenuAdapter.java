/*
 * Binds a list of strings to code_menu_item rows, one string per row in the groupItem text view,
 * reusing recycled rows through a holder kept in each row's tag.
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

public class CodeMenuAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	
	public final class CodeMenuViewHolder {
		public TextView nameView;
	}
	
	public List<String> items;
	
	public CodeMenuAdapter(Context context,List<String> items) {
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
		// The id is just the position, so ids shift when the list changes.
		return position;
	}
	
	/* 获取每一个item的视图 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CodeMenuViewHolder holder = null;
		
		// A fresh row looks up its text view once; recycled rows get the holder back from getTag,
		// which is why setTag must run when the row is created.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.code_menu_item,null);
			holder = new CodeMenuViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupItem);
		} else {
			holder = (CodeMenuViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(items.get(position));
		
		return convertView;
	}
}
