/*
 * Backs a list view with a mutable list of cards, showing only each card's thumbnail and opening a
 * detail screen when a row is tapped. The constructor sets up the shared image loader and display
 * options that getView uses for every row. The append, prepend, clear and remove methods change
 * the same list the adapter reads from, then notify the attached view so it redraws. Rows are
 * recycled through a holder kept in the view's tag, so the thumbnail view is looked up and sized
 * only when a row is first inflated.
 */
package app.adapter4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CardDetailActivity;
import net.syrivik.mima96.domain.Card;

@SuppressLint("ResourceAsColor")
public class CardListAdapter extends BaseAdapter {

    /**
     * Holds the thumbnail view found once per inflated row, so a recycled row can skip the lookup.
     */
    public final class CardViewHolder {

        public ImageView photo;

    }

    /**
     * The list given to the constructor is kept by reference, so direct changes made by the caller
     * also appear here, but only after a notify.
     */
    public List<Card> cards;

    public Context context;

    public Fragment fragment;

    public LayoutInflater inflater;

    public DisplayImageOptions displayOptions;

    /**
     * The loader is a process-wide singleton; the constructor initialises it with default settings
     * for the given context.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoadingListener loadListener = new FadeInDisplayListener();

    public CardListAdapter(Context cxt, List<Card> cards) {

        this.context = cxt;
        this.cards = cards;
        this.inflater = (LayoutInflater) cxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shows a loading drawable while fetching and a fallback drawable when the URI is empty or
        // loading fails, caching results in memory and on disc.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.card4).showImageOnFail(R.drawable.card4).cacheInMemory(true).cacheOnDisc(true)
                .build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(cxt));

    }

    public void appendCards(List<Card> data) {
        this.cards.addAll(data);
        notifyDataSetChanged();

    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * Builds a click handler bound to one card. With a network connection it starts the detail
     * activity carrying the card as an extra; otherwise it shows a short no-network toast. The
     * new-task flag lets the start work from a context that is not an activity.
     */
    public final View.OnClickListener createClickListener(final Card card) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Properties properties = new Properties();
                    properties.setProperty("cardid",
                            String.valueOf(card.getId()));
                    properties.setProperty("title",
                            String.valueOf(card.getTitle()));

                    Intent intent = new Intent(context,
                            CardDetailActivity.class);
                    // Passing the card as an extra requires Card to be serialisable or parcelable.
                    intent.putExtra("card", card);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    Toast.makeText(context,
                            context.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();

                }
            }
        };
        return listener;
    }

    /**
     * Inserts the new cards before the existing ones and keeps their order, e.g. [c, d] prepended
     * to [a, b] gives [c, d, a, b].
     */
    public void prependPhotos(List<Card> data) {
        this.cards.addAll(0, data);
        notifyDataSetChanged();
    }

    public void clearCards() {

        // Skips the notify when the list is null or already empty, so clearing nothing causes no
        // redraw.
        if (null != cards && cards.size() > 0) {
            this.cards.removeAll(this.cards);
            notifyDataSetChanged();
        }

    }

    /**
     * Removes only the first card whose id matches, then stops. Reading the size once is fine
     * because the loop breaks right after its single removal.
     */
    public void removeCard(Card Card) {
        int size = this.cards.size();
        for (int i = 0; i < size; i++) {
            if (cards.get(i).getId() == Card.getId()) {
                this.cards.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when cards are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder viewHolder = null;

        Card card = (Card) getItem(position);

        if (convertView == null) {
            // Inflating with the parent but without attaching lets the row take the parent's
            // layout params, while the list adds the row itself.
            convertView = inflater.inflate(R.layout.card_item, parent, false);
            viewHolder = new CardViewHolder();
            viewHolder.photo = (ImageView) convertView
                    .findViewById(R.id.card_photo);

            DisplayMetrics dm = new DisplayMetrics();

            // Sizes the thumbnail from the screen width: on a 1080-pixel screen height is 360 and
            // width is 540. LinearLayout.LayoutParams takes width first, so the view ends up 360
            // wide and 540 tall.
            int cxt_width = context.getResources().getDisplayMetrics().widthPixels;
            int height = cxt_width / 3;
            int width = cxt_width / 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    height, width);
            viewHolder.photo.setLayoutParams(layoutParams);// 设置布局参数
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }

        // A null card leaves the recycled image as it was; otherwise the loader fetches the
        // thumbnail and reports load events to loadListener.
        if (null != card) {
            imageLoader.displayImage(card.getThumb(), viewHolder.photo,
                    displayOptions, loadListener);
        }

        // A fresh listener is set on every bind, so a recycled row never opens the card it showed
        // before.
        convertView.setOnClickListener(createClickListener(card));

        return convertView;
    }

    /**
     * Leaves the list, context and inflater null, so these public fields must be set before the
     * adapter is used.
     */
    public CardListAdapter() {
    }
}
