/*
 * Shows daily topics as home_topic_item rows with title and hit count, and opens
 * EveryDayTopicDetail when a row's detail area is tapped. getView binds data through a
 * TopicViewHolder cached in each row's tag and attaches a listener built by openDetailListener.
 * That listener first records a TOPICDETAIL event through Countly with app version and platform
 * segmentation, then starts the detail activity with the topic id.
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
import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EveryDayTopicDetail;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class EveryDayTopicAdapter extends BaseAdapter {

	/**
	 * The empty default is replaced by the list given to the constructor.
	 */
	public List<EveryDayTopic> topics = new ArrayList<EveryDayTopic>();
	public ImageLoadingListener loader = new FadeInDisplayListener();

	public LayoutInflater inflater;

	public Context context;
	/**
	 * Loading drawable while fetching, placeholder for empty or failed URIs, with caching in
	 * memory and on disc.
	 */
	public DisplayImageOptions displayOptions;

	public EveryDayTopicAdapter(Context context, List<EveryDayTopic> topics) {
		this.topics = topics;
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
	 * Each call returns a fresh listener capturing the given topic; rebinding a recycled row
	 * replaces its old listener, so a tap opens the topic last bound to that row.
	 */
	public final View.OnClickListener openDetailListener(final EveryDayTopic topic,
													final String source) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String, Object> segmentation = new HashMap<>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("countlySource", "home");
				Countly.sharedInstance().events().recordEvent("TOPICDETAIL", segmentation, 1);
				Intent intent = new Intent(context,
						EveryDayTopicDetail.class);
				// The detail screen receives the topic id under the "item_id" extra.
				intent.putExtra("item_id", topic.getId());
				context.startActivity(intent);
			}
		};
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_topic_item, parent, false);
			holder = new TopicViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();
		}

		// Binding is skipped when the list is empty, leaving the row as it was.
		if (topics.size() > 0) {
			EveryDayTopic topic = topics.get(position);

			holder.titleView.setText(topic.getTitle());
			// A null hit count shows "0"; otherwise a count of 12 shows "12".
			holder.hitsView.setText(null == topic.getHits() ? "0" : String.valueOf(topic.getHits()));
			holder.detailLayout.setOnClickListener(openDetailListener(topic, "home"));
		}

		return convertView;
	}

	public static class TopicViewHolder {
		public RoundHomeImgView imageView;
		public TextView titleView;
		public TextView hitsView;
		public LinearLayout detailLayout;

		public View root;

		/**
		 * Finds the row's views once so that recycled rows skip the findViewById lookups.
		 */
		public TopicViewHolder(View rootView) {
			root = rootView;
			titleView = (TextView) root.findViewById(R.id.title_tv);
			detailLayout = (LinearLayout) root.findViewById(R.id.toDetail);
			hitsView = (TextView) root.findViewById(R.id.like_tv);
		}

	}
}
