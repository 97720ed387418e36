/*
 * Shows news items in the home_topic_item layout, with title and hit count, and opens
 * InformationDetailActivity for the tapped item. getView reuses a NewsViewHolder kept in each
 * row's tag and attaches a listener from openDetailListener, which passes the item id as an int
 * extra named "id".
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.FadeInDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.InformationDetailActivity;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class NewsAdapter extends BaseAdapter{

	/**
	 * The empty default is replaced by the constructor's list.
	 */
	public List<News> news = new ArrayList<News>();
	public ImageLoadingListener loader = new FadeInDisplayListener();

	public LayoutInflater inflater;

	public Context context;
	/**
	 * Loading drawable while fetching, placeholder for empty or failed URIs, and caching in memory
	 * and on disc.
	 */
	public DisplayImageOptions displayOptions;

	public NewsAdapter(Context context, List<News> news) {
		this.news = news;
		this.inflater = LayoutInflater.from(context);
		this.context = context;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	/**
	 * Returns a new listener capturing this item; rebinding a recycled row replaces its listener,
	 * so a tap opens the item last bound there.
	 */
	public final View.OnClickListener openDetailListener(final News news,
													final String source) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						InformationDetailActivity.class);
				// The id is unboxed with intValue, so each bound item needs a non-null id.
				intent.putExtra("id", news.getId().intValue());
				context.startActivity(intent);
			}
		};
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder;
		if (convertView == null) {
			// Inflating with parent and false applies the parent's layout parameters without
			// attaching the row.
			convertView = inflater.inflate(R.layout.home_topic_item, parent, false);
			holder = new NewsViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}

		// When the list is empty, binding is skipped and the row keeps its previous content.
		if (news.size() > 0) {
			News _news = news.get(position);

			holder.titleView.setText(_news.getTitle());
			// A null hit count shows "0"; a count of 7 shows "7".
			holder.hitsView.setText(null == _news.getHits() ? "0" : String.valueOf(_news.getHits()));
			holder.detailLayout.setOnClickListener(openDetailListener(_news, "home"));


		}

		return convertView;
	}

	public static class NewsViewHolder {
		public RoundHomeImgView imageView;
		public TextView titleView;
		public TextView hitsView;
		public LinearLayout detailLayout;

		public View root;

		/**
		 * Finds the row's views once, so recycled rows skip the findViewById lookups.
		 */
		public NewsViewHolder(View rootView) {
			root = rootView;
			titleView = (TextView) root.findViewById(R.id.title_tv);
			hitsView = (TextView) root.findViewById(R.id.like_tv);
			detailLayout = (LinearLayout) root.findViewById(R.id.toDetail);
		}

	}
}
