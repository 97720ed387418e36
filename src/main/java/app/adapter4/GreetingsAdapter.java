/*
 * Lists Content items as single text rows from greetings_style_item, each showing the item's
 * getZcontent. A null list counts as empty, and rows are reused through a holder kept in the view
 * tag.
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
import net.syrivik.mima96.domain.Content;

public class GreetingsAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	/**
	 * Holds the item most recently bound by getView, which follows scrolling rather than any user
	 * choice.
	 */
	public Content selected;
	public List<Content> items;

	public GreetingsAdapter(Context context, List<Content> items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are not asked for any position.
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}

	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GreetingsViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.greetings_style_item, null);
			viewHolder = new GreetingsViewHolder();
			// The tag is set before textView is filled in; this works because the tag holds the
			// same holder object.
			convertView.setTag(viewHolder);
			viewHolder.textView = ((TextView) convertView
					.findViewById(R.id.greetingsItem));
		} else {
			viewHolder = (GreetingsViewHolder) convertView.getTag();
		}
		selected = items.get(position);
		viewHolder.textView.setText(selected.getZcontent());
		return convertView;
	}

	public final class GreetingsViewHolder {
		public TextView textView;
	}

}
