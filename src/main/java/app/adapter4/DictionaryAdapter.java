/*
 * Binds a list of Datadictionary entries into list rows. Each row shows a name, a price with a
 * currency suffix, an optional struck-through second price and a selection marker. Callers build
 * the adapter with a list and a currency code, change the list through appendItems, prependItems
 * and removeItem, and mark a row with setSelected. getView reads the shared selected and currency
 * fields on every bind, so a change to either appears only when rows are drawn again. Rows are
 * reused through a DictionaryHolder kept in each row view's tag.
 */
package app.adapter4;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Datadictionary;

public class DictionaryAdapter extends BaseAdapter {
    /**
     * Holds one row's views so that a recycled row is rebound without findViewById calls; it is
     * stored as the row view's tag.
     */
    public static class DictionaryHolder {
        public TextView termText, priceText, pricesText, oldPriceText;
        public RelativeLayout productLayout, mainLayout;
        public ImageView button;
    }

    /**
     * 数组
     */
    public List<Datadictionary> items;
    /**
     * 上下文
     */
    public Context context;
    /**
     * 数据输出实例
     */
    public LayoutInflater inflater;
    /**
     * 选中项位置，-1 表示未选择
     */
    public int selected = -1;
    /**
     * Only the value "1" picks the 元 suffix; any other value, null included, picks 新台幣.
     */
    public String currency;

    public DictionaryAdapter(Context context, List<Datadictionary> items, String currency) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.currency = currency;
    }

    /**
     * Adds to the same list object the adapter holds, so the list passed to the constructor must
     * be mutable; observers are notified straight away.
     */
    public void appendItems(List<Datadictionary> newItems) {
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    public List<Datadictionary> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host view draws no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Datadictionary getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Datadictionary dictionary = getItem(position);
        DictionaryHolder dictionaryHolder;
        if (convertView == null) {
            // Inflates against parent without attaching, so the row's layout params resolve
            // against the list; the holder is built once for each new view.
            convertView = inflater.inflate(R.layout.xufei_item, parent, false);
            dictionaryHolder = new DictionaryHolder();
            dictionaryHolder.termText = (TextView) convertView.findViewById(R.id.term);
            dictionaryHolder.priceText = (TextView) convertView.findViewById(R.id.price);
            dictionaryHolder.pricesText = (TextView) convertView.findViewById(R.id.prices);
            dictionaryHolder.oldPriceText = (TextView) convertView.findViewById(R.id.old_price);
            dictionaryHolder.productLayout = (RelativeLayout) convertView.findViewById(R.id.product_rel);
            dictionaryHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            dictionaryHolder.button = (ImageView) convertView.findViewById(R.id.button);
            convertView.setTag(dictionaryHolder);
        } else
            dictionaryHolder = (DictionaryHolder) convertView.getTag();

        if (items != null) {
            if (position == items.size()) {
                dictionaryHolder.priceText.setVisibility(View.GONE);
            } else {
                if ("1".equals(currency)) {
                    dictionaryHolder.priceText.setText(dictionary.getExt1() + "元");
                } else {
                    dictionaryHolder.priceText.setText(dictionary.getExt1() + "新台幣");
                }
                dictionaryHolder.priceText.setVisibility(View.VISIBLE);
                // Entries with id "1", "2" or "3" show only their name, and the price, old price
                // and main layout are hidden even though the price text was just set.
                if ("1".equals(dictionary.getId()) || "2".equals(dictionary.getId()) || "3".equals(dictionary.getId())) {
                    dictionaryHolder.termText.setText(dictionary.getName());
                    dictionaryHolder.mainLayout.setVisibility(View.GONE);
                    dictionaryHolder.oldPriceText.setVisibility(View.GONE);
                    dictionaryHolder.priceText.setVisibility(View.GONE);
                } else {
                    dictionaryHolder.termText.setText(dictionary.getName());
                    // ext1 and ext5 are compared as strings, and ext1 must be non-null here or
                    // this throws. Equal values hide the second price. For example, ext1 "98",
                    // ext5 "128" and currency "1" give "98元" plus a struck-through "128元".
                    if ((dictionary.getExt1()).equals(dictionary.getExt5())) {
                        dictionaryHolder.mainLayout.setVisibility(View.GONE);
                        dictionaryHolder.oldPriceText.setVisibility(View.GONE);
                    } else {
                        dictionaryHolder.mainLayout.setVisibility(View.VISIBLE);
                        dictionaryHolder.oldPriceText.setVisibility(View.VISIBLE);
                        if ("1".equals(currency)) {
                            dictionaryHolder.priceText.setText(dictionary.getExt1() + "元");
                            dictionaryHolder.pricesText.setText(dictionary.getExt5() + "元");
                        } else {
                            dictionaryHolder.priceText.setText(dictionary.getExt1() + "新台幣");
                            dictionaryHolder.pricesText.setText(dictionary.getExt5() + "新台幣");
                        }
                        // setFlags replaces the paint's flags, so anti-aliasing is set again
                        // together with the strike-through.
                        dictionaryHolder.pricesText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    }
                }

                // With no choice made (-1), the entry whose ext2 is "3" and ext3 is "all" is
                // marked by default, so ext2 and ext3 must be non-null. After setSelected, only
                // the row at that position is marked.
                if (selected == -1) {
                    if (dictionary.getExt2().equals("3") && dictionary.getExt3().equals("all")) {
                        dictionaryHolder.button.setBackgroundResource(R.drawable.choce_press);
                    } else {
                        dictionaryHolder.button.setBackgroundResource(R.drawable.choce_no);
                    }
                } else {
                    if (selected == position) {
                        dictionaryHolder.button.setBackgroundResource(R.drawable.choce_press);
                    } else {
                        dictionaryHolder.button.setBackgroundResource(R.drawable.choce_no);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Inserts before the existing entries and shifts every position; selected is not adjusted, so
     * it then refers to whatever entry sits at that index.
     */
    public void prependItems(List<Datadictionary> newItems) {
        this.items.addAll(0, newItems);
        this.notifyDataSetChanged();
    }

    /**
     * Matches by id, either as the same reference (which covers two null ids) or as equal strings.
     * It removes only the first match and notifies only when something was removed.
     */
    public void removeItem(Datadictionary item) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            if (this.items.get(i).getId() == item.getId()
                    || (this.items.get(i).getId() != null && this.items.get(i).getId().equals(item.getId()))) {
                this.items.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Only stores the position; nothing is redrawn until the adapter is notified or rows are bound
     * again.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }
}
