/*
 * Adapter over a changing list of MimaExplication items using a row layout chosen by the caller,
 * which must contain the mimaExplicationName and mimaExplicationIntroduction text views.
 * insertItems prepends, addItems appends and removeItem deletes by id, and each change calls
 * notifyDataSetChanged so the list redraws. The title shown depends on network availability, which
 * is checked on every bind.
 */
package app.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.NetworkUtils;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MimaExplication;

public class MimaExplicationAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	public List<MimaExplication> items;
	public int layoutId;
	public Context context;
	
	public MimaExplicationAdapter(Context context, List<MimaExplication> items, int layoutId) {
		this.layoutId = layoutId;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	
	public void insertItems(List<MimaExplication> items) {
		// Inserts the whole batch at index 0 in its own order; e.g. [c] plus [a, b] gives [a, b,
		// c]. The list given to the constructor must accept additions.
		this.items.addAll(0, items);
		notifyDataSetChanged();
	}

	public void addItems(List<MimaExplication> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first item with a matching id; breaking right after the removal keeps the
	 * loop from reading past the shortened list. With no match, nothing changes and nothing is
	 * redrawn.
	 */
	public void removeItem(MimaExplication item) {
		int size = items.size();
		for(int i=0; i<size; ++i) {
			MimaExplication mimaExplication = items.get(i);
			if(mimaExplication.getId()==item.getId()) {
				items.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	public MimaExplication getItem(int position) { return items.get(position); }
	/**
	 * Returns the live list, so changes made through it need notifyDataSetChanged.
	 */
	public List<MimaExplication> getItems() { return items; }
	
	@Override
	public int getCount() {
		if(items!=null)
			return items.size();
		return 0;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* 获取每一个item的视图 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MimaExplicationViewHolder holder = null;
		
		if(convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new MimaExplicationViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.mimaExplicationName);
			holder.explicationView = (TextView) convertView.findViewById(R.id.mimaExplicationIntroduction);
			convertView.setTag(holder);
		} else {
			holder = (MimaExplicationViewHolder) convertView.getTag();
		}

		// A null list skips binding and leaves the row's views as they were.
		if(items!=null) {
			MimaExplication item = this.getItem(position);
			//网络不可用时显示“第n组：”加标题的第二行，否则显示去掉换行的标题
			if(!(NetworkUtils.isNetworkAvailable(context))){
				// Expects the title to have at least two lines; e.g. title "X\nY" at position 0
				// shows "第1组：Y", while online the same title shows "XY".
				holder.nameView.setText("第" + (position +1) + "组：" + item.getTitle().split("\n")[1]);
			}else{
				holder.nameView.setText(item.getTitle().replace("\n", ""));
			}

			holder.explicationView.setText(item.getExplication());
		}
		
		return convertView;
	}
	
	public static class MimaExplicationViewHolder {
		public TextView nameView;
		public TextView explicationView;
	}
}
