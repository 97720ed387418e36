/*
 * Binds a list of strings to greetings_style_item rows, placing each string in the groupItem text
 * view and reusing recycled rows through a GreetingsStyleViewHolder stored in the row tag.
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

public class GreetingsStyleAdapter extends BaseAdapter {
	
	public LayoutInflater inflater;
	
	public final class TextHolder {
		public TextView textView;
	}
	
	public final class GreetingsStyleViewHolder {
		public TextView nameView;
	}
	
	public List<String> items;
	
	public GreetingsStyleAdapter(Context context,List<String> items) {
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
		// The id is the position itself.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GreetingsStyleViewHolder holder = null;
		// A new row looks up its text view once and stores the holder with setTag; recycled rows
		// read it back, so the holder type stored and the one cast must match.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.greetings_style_item,null);
			holder = new GreetingsStyleViewHolder();
			convertView.setTag(holder);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupItem);
		} else {
			holder = (GreetingsStyleViewHolder) convertView.getTag();
		}
		// Text is set on every bind, replacing whatever a recycled row showed.
		holder.nameView.setText(items.get(position));
		return convertView;
	}
}
