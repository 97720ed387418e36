/*
 * Binds a list of MaterialPhotoItem to recycled grid cells that each hold one ImageView. The
 * shared ImageLoader fetches each path into its cell with the options built once in the
 * constructor. Those options show a loading drawable while fetching, show a placeholder when the
 * path is empty or the load fails, and cache in memory and on disk.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.material.MaterialPhotoItem;

/**
 * Thumbnails of the photos of one material post, for the post's grid. Taps are handled by the
 * grid's item click listener.
 */
public class PhotoItemAdapter extends BaseAdapter {

	public List<MaterialPhotoItem> items;

	public LayoutInflater inflater;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions displayOptions;

	public ImageLoadingListener loadingListener = new FadeInDisplayListener();

	public PhotoItemAdapter(Context context, List<MaterialPhotoItem> items) {
		this.items = items;
		// The inflater is taken from the given context once, so getView needs no context of its
		// own.
		inflater = LayoutInflater.from(context);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid.
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new cell is inflated only when the grid has none to recycle; parent is passed for
		// layout params, and false because the grid attaches the view itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The ImageView is stored as the tag, so a recycled cell skips findViewById.
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// Each call rebinds the cell, even a recycled one, so it shows this position's photo and
		// not the one it held before.
		imageLoader.displayImage(items.get(position).getPath(), imageView, displayOptions, loadingListener);
		return convertView;
	}
}
