/*
 * Binds each LocaleLanguage to a v9_locale_item row that shows its tag, recycling row views
 * through a holder stored as the view's tag. Only the row at selectedPosition shows its check.
 */
package switchaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.LocaleLanguage;

/**
 * The languages offered in the settings, one per row, with a check mark on the selected one
 * (-1: none).
 */
public class LocaleAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<LocaleLanguage> languages;
    /**
     * -1 matches no row, since positions start at 0.
     */
    public int selectedPosition = -1;

    public LocaleAdapter(Context context, List<LocaleLanguage> languages) {
        this.inflater = LayoutInflater.from(context);
        this.languages = languages;
    }

    /**
     * Rows keep their old look until the caller notifies the list.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is also its id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocaleViewHolder holder;
        // A new row stores its holder as the view's tag; a recycled row reads the holder back
        // instead of searching its views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_locale_item, parent, false);
            holder = new LocaleViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.locale_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.locale_check);
            convertView.setTag(holder);
        } else {
            holder = (LocaleViewHolder) convertView.getTag();
        }
        holder.nameView.setText(languages.get(position).getTag());
        // INVISIBLE, not GONE, keeps the check's space so every name lines up. Visibility is set
        // both ways because a recycled row may still show an old check.
        holder.checkView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public static class LocaleViewHolder {
        public TextView nameView;
        public ImageView checkView;
    }
}
